// Stand-in for the Facebook SDK (a sign-in service), written for this project: what a Graph
// request got back: the JSON body, or the error (and then, as with the SDK, no JSON).
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
    private final String rawResponse;
    private final JSONObject jsonObject;
    private final FacebookException error;

    GraphResponse(String rawResponse, FacebookException error) {
        JSONObject json = null;
        if (rawResponse != null) {
            try {
                json = new JSONObject(rawResponse);
            } catch (JSONException e) {
                if (error == null) {
                    error = new FacebookException("not a JSON object: " + rawResponse);
                }
            }
        }
        this.rawResponse = rawResponse;
        this.jsonObject = error == null ? json : null;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + (error != null ? error.getMessage() : rawResponse) + "}";
    }
}

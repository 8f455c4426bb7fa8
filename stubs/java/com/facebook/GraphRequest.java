// Stand-in for the Facebook SDK (a sign-in service), written for this project: a Graph API call,
// made as GET or POST https://graph.facebook.com/<graphPath>?<parameters>&access_token=<token> on a
// background thread (a byte[] parameter is POSTed as the body), its response handed to the
// callback on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final String GRAPH_URL = "https://graph.facebook.com/";

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GraphResponse response = execute();
            if (callback != null) {
                main.post(() -> callback.onCompleted(response));
            }
        }).start();
    }

    private GraphResponse execute() {
        try {
            StringBuilder url = new StringBuilder(GRAPH_URL).append(graphPath).append('?');
            byte[] body = null;
            for (String key : parameters.keySet()) {
                if (parameters.get(key) instanceof byte[]) body = (byte[]) parameters.get(key);
                else appendParameter(url, key, String.valueOf(parameters.get(key)));
            }
            if (accessToken != null) {
                appendParameter(url, "access_token", accessToken.getToken());
            }
            if (FacebookSdk.isDebugEnabled()) {
                Log.d("GraphRequest", httpMethod + " " + url);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(httpMethod.name());
            // Only a POST sends a byte[] parameter, and then as one raw octet-stream body; if
            // several are given, the last one found wins. The Facebook SDK instead sends
            // attachments, together with a POST's other parameters, in a multipart form body.
            if (body != null && httpMethod == HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.getOutputStream().write(body);
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
            connection.disconnect();
            return new GraphResponse(answer, code < 400 ? null : new FacebookException("HTTP " + code + ": " + answer));
        } catch (IOException e) {
            return new GraphResponse(null, new FacebookException(e.toString()));
        }
    }

    private static void appendParameter(StringBuilder url, String key, String value)
            throws UnsupportedEncodingException {
        if (url.charAt(url.length() - 1) != '?') {
            url.append('&');
        }
        url.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }
}

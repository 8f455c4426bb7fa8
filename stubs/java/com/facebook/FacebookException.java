// Stand-in for the Facebook SDK (a sign-in service), written for this project: a failed login or
// Graph request.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

// Stand-in for the Facebook SDK (a sign-in service), written for this project: the HTTP method of
// a Graph request.
package com.facebook;

public enum HttpMethod {
    GET, POST
}

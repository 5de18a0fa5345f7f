// Stand-in for the Facebook SDK 3.x Response: what a Graph request answered, or its error.
package com.facebook;

public class Response {
    private final String body;
    private final String error;

    Response(String body, String error) {
        this.body = body;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: " + (error == null ? "graphObject: " + body : "error: " + error) + "}";
    }
}

// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a response, carrying an error
// when the request had nothing to answer with.
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    GraphResponse(Object answer) {
        error = answer == null ? new FacebookException() : null;
    }

    /**
     * Gives a FacebookException here; the SDK's getError gives a FacebookRequestError.
     */
    public FacebookException getError() {
        return error;
    }
}

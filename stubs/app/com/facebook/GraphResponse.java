// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a response without error.
package com.facebook;

public class GraphResponse {
    public FacebookException getError() {
        return null;
    }
}

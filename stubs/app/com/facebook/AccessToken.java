// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the token of a signed-in
// stand-in account, carrying that account's "me" record and friend list.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    final JSONObject me;
    final JSONArray friends;

    public AccessToken(String token, JSONObject me, JSONArray friends) {
        this.token = token;
        this.me = me;
        this.friends = friends;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Only a static field is set here; the Facebook SDK also stores the token and broadcasts
        // the change.
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}

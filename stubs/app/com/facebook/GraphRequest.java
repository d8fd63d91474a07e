// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the "me" and friends requests
// answer from the account of the token they are given, on the next main-looper turn; an account
// handed over without friends makes the friends request fail.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final Runnable answer;

    private GraphRequest(Runnable answer) {
        this.answer = answer;
    }

    public static GraphRequest newMeRequest(final AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(accessToken.me, new GraphResponse(accessToken.me));
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(final AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(accessToken.friends, new GraphResponse(accessToken.friends));
            }
        });
    }

    /**
     * Returns nothing here, where the SDK's executeAsync returns a GraphRequestAsyncTask, and the
     * answer is posted to the main looper rather than fetched.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}

// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a login signs in only the
// account that a test handed over with setAccountToSignIn, and answers cancel otherwise, a
// moment after it was asked (the time a user takes in the sign-in dialog).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static final long ANSWER_DELAY_MS = 300;

    public static LoginManager getInstance() {
        return instance;
    }

    private FacebookCallback<LoginResult> callback;
    private JSONObject account;
    private JSONArray friends;

    /** Stand-in only: the account ("id", "name", "email") and friends the next logins sign in. */
    public void setAccountToSignIn(JSONObject account, JSONArray friends) {
        this.account = account;
        this.friends = friends;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored and the callback kept here; the SDK registers the
        // callback with that manager and answers through its onActivityResult.
        this.callback = callback;
    }

    /**
     * The permissions are ignored and no login screen is started from the activity.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> answer = callback;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    answer.onCancel();
                    return;
                }
                AccessToken token = new AccessToken("token-" + account.optString("id"), account, friends);
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(account.optString("id"), account.optString("name")));
                answer.onSuccess(new LoginResult(token));
            }
        }, ANSWER_DELAY_MS);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}

/*
 * Wraps the Facebook SDK for one Application: SDK setup, logout, delivery of login results and app
 * invites. Instances are cached per Application in a static map. create binds a MainActivity to a
 * new instance, but getInstance builds one without it, so context stays null if getInstance runs
 * first. init must run before setFacebookInterface, because the login callback is registered on
 * the CallbackManager that init creates. Activity results have to be fed into that same manager,
 * reached through getCallBackManager, for the SDK to deliver login callbacks.
 */
package com.synerex.manager.login.facebook;

import android.app.Application;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.synerex.manager.RemoteConfig;
import com.synerex.manager.log.Log;
import com.brarolia.livemap.AppFragment;
import com.brarolia.livemap.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
    private static final String TAG = Facebook.class.getSimpleName();
    private CallbackManager callBackManager;
    private MainActivity context;
    private Application application;

    /**
     * Keyed by Application, so all callers in a process share one instance. Entries are only
     * added, never removed, by this class.
     */
    private static final Map<Application, Facebook> map = new HashMap<>();

    /**
     * Returns the cached instance for the activity's Application. Only when none exists is a new
     * one built, given this activity and initialized. An existing instance keeps the context it
     * already had, so a later activity is not bound to it.
     */
    public static Facebook create(MainActivity context){
        Facebook instance = map.get(context.getApplication());
        if(instance == null){
            instance = new Facebook(context.getApplication());
            instance.context = context;
            instance.init();
            map.put(context.getApplication(), instance);
        }
        return instance;
    }

    /**
     * Looks up by Application. On a miss it logs an error and builds an initialized instance with
     * no MainActivity, and later create calls then return that instance unchanged.
     */
    public static Facebook getInstance(Application context) {
        Facebook instance = map.get(context);
        if(instance == null){
            Log.get().e(TAG, "getInstance null");
            instance = new Facebook(context);
            instance.init();
            map.put(context, instance);
        }else{
            Log.get().i(TAG, "getInstance not null");
        }
        return instance;
    }

    /**
     * Does not set up the SDK; both factory methods call init right after construction.
     */
    public Facebook(Application application){
        this.application = application;
    }

    public CallbackManager getCallBackManager() {
        return callBackManager;
    }

    /**
     * Initializes the SDK with the application context, activates app event logging and creates a
     * new CallbackManager. Calling it again replaces the manager, so callbacks registered on the
     * old one aren't reached through getCallBackManager.
     */
    public void init() {
        Log.get().e(TAG, "init: context: "+context);
        FacebookSdk.sdkInitialize(application.getApplicationContext());
        AppEventsLogger.activateApp(application);
        callBackManager = CallbackManager.Factory.create();
    }

    /**
     * Guards on isInitialized so LoginManager isn't used before sdkInitialize. Otherwise it only
     * logs.
     */
    public void logOut() {
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        } else {
            Log.get().e(TAG, "logOut: facebook not initialize");
        }
    }

    public interface FacebookInterface{
        void onLoginFBSuccess(String fbId, String fbName, String fbEmail, List<FacebookFriend> listFriends);
        void onLoginFBFail();
    }
    /**
     * Registers on the LoginManager singleton, which is shared by all callers. Success is reported
     * only after two chained async Graph requests: first the user's own record, for the email,
     * then the friend list. A failure of either is reported as a failed login.
     */
    public void setFacebookInterface(final FacebookInterface delegate) {
        LoginManager.getInstance().registerCallback(callBackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                // The access token from the login result authorizes both Graph requests.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, final GraphResponse response) {

                        // Any error on the me request ends the flow here, and the friends request
                        // is never sent.
                        if (response.getError() != null) {
                            Log.get().i("LoginFB", "Error");
                            if (delegate != null) {
                                delegate.onLoginFBFail();
                            }
                        } else {
                            // optString yields an empty string when the email field is absent, for
                            // example when that permission wasn't granted.
                            final String email = object.optString("email");
                            Log.get().i("LoginFB", "Email: " + email);

                            // Filled by the friends callback below and handed to the delegate as
                            // it is.
                            final List<FacebookFriend> fbFriendInfoList = new ArrayList<>();

                            GraphRequest graphRequest = GraphRequest.newMyFriendsRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                                @Override
                                public void onCompleted(JSONArray jsonFriendArray, GraphResponse response) {
                                    Log.get().i(TAG, "onCompleted: " + jsonFriendArray);
                                    // A failed friends request has no array; the login fails.
                                    if (response.getError() != null) {
                                        if (delegate != null) {
                                            delegate.onLoginFBFail();
                                        }
                                        return;
                                    }

                                    // Walks the array from last to first, so the list ends up in
                                    // reverse of response order: friends [A, B, C] arrive as [C,
                                    // B, A].
                                    for (int i = jsonFriendArray.length() - 1; i >= 0; i--) {
                                        try {
                                            JSONObject jsFriend = jsonFriendArray.getJSONObject(i);
                                            String fbId = "";
                                            // isNull is true for a missing key as well as for a
                                            // JSON null, so either case leaves the id empty.
                                            if (!jsFriend.isNull("id")) {
                                                fbId = jsFriend.getString("id");
                                            } else {
                                                Log.get().e(TAG, "jsFriend id null");
                                            }
                                            String fbName = "";
                                            if (!jsFriend.isNull("name")) {
                                                fbName = jsFriend.getString("name");
                                            } else {
                                                Log.get().e(TAG, "jsFriend name null");
                                            }
                                            Log.get().i(TAG, "Facebook Friend: (" + fbId + ", " + fbName + ")");

                                            // Friends without an id are dropped, while a missing
                                            // name is kept as an empty string.
                                            if (!TextUtils.isEmpty(fbId)) {
                                                FacebookFriend friend = new FacebookFriend();
                                                friend.name = fbName;
                                                friend.id = fbId;
                                                fbFriendInfoList.add(friend);
                                            } else {
                                                Log.get().e(TAG, "fbId error");
                                            }

                                        } catch (JSONException e) {
                                            // A malformed entry is skipped and the loop goes on
                                            // with the next one.
                                            e.printStackTrace();
                                        }
                                    }

                                    if (delegate != null) {
                                        // The id and name come from the SDK's current Profile, not
                                        // from the me request. If no profile is loaded yet, the
                                        // login is reported as failed even though both requests
                                        // succeeded.
                                        Profile profile = Profile.getCurrentProfile();
                                        if (profile != null) {
                                            Log.get().i(TAG, "LoginFacebook success: " + loginResult + ", profileId: " + profile.getId() + ", profileName: " + profile.getName());
                                            delegate.onLoginFBSuccess(profile.getId(), profile.getName(), email, fbFriendInfoList);

                                        } else {
                                            Log.get().i(TAG, "Profile null");
                                            delegate.onLoginFBFail();
                                        }
                                    }
                                }
                            });
                            // Sent only from inside the me callback, which chains the two requests
                            // one after the other.
                            graphRequest.executeAsync();
                        }
                    }
                });
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                // A cancel is reported through the same onLoginFBFail as an error, so the delegate
                // can't tell them apart.
                Log.get().e(TAG, "Cancel");
                if (delegate != null) {
                    delegate.onLoginFBFail();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                Log.get().e(TAG, "Error: " + exception);
                if (delegate != null) {
                    delegate.onLoginFBFail();
                }
            }
        });
    }

    /**
     * Reads the app link and preview image from RemoteConfig each time. An empty link is only
     * logged, and the dialog is still built with it.
     */
    public void inviteFacebookFriend(AppFragment appFragment){
        String inviteFacebookAppLink = RemoteConfig.getInstance(appFragment.application).inviteFacebookAppLink;
        String inviteFacebookPreviewImage = RemoteConfig.getInstance(appFragment.application).inviteFacebookPreviewImage;

        Log.get().i(TAG, "inviteFacebookFriend: "+inviteFacebookAppLink+"; "+inviteFacebookPreviewImage);

        if(TextUtils.isEmpty(inviteFacebookAppLink)) {
            Log.get().e(TAG, "inviteFacebookFriend: " + inviteFacebookAppLink + "; " + inviteFacebookPreviewImage);
        }

        // When the SDK reports that the invite dialog can't be shown, nothing happens and the
        // caller isn't told.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(inviteFacebookAppLink)
                    .setPreviewImageUrl(inviteFacebookPreviewImage)
                    .build();
            AppInviteDialog.show(appFragment, content);
        }

    }
}

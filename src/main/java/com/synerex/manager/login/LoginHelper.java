/*
 * Runs one login attempt at a time through a fixed chain of steps: Facebook account, remote
 * config, GCM, server connect, then log in. A separate logout chain shares the same state field.
 * Each attempt is tagged with loggingCount, and every step and async callback checks that its
 * captured count and the expected state still hold, so bumping the count quietly stops a stale
 * attempt. Progress goes out through EventBroadcast's delegate with a fresh event id and the
 * attempt's count. One instance per application lives in a static map, so create must run before
 * getInstance, and onCreate must supply the activity before a Facebook login.
 */
package com.synerex.manager.login;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.facebook.login.LoginManager;
import com.synerex.manager.Constants;
import com.synerex.manager.Global;
import com.synerex.manager.RemoteConfig;
import com.synerex.manager.log.Log;
import com.synerex.manager.login.facebook.ExtraLoginFacebookData;
import com.synerex.manager.login.facebook.Facebook;
import com.synerex.manager.login.facebook.FacebookFriend;
import com.brarolia.livemap.ApplicationContextProvider;
import com.brarolia.livemap.MainActivity;
import com.brarolia.livemap.data.Profile;
import com.brarolia.livemap.utils.EventBroadcast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginHelper {
    private static final String TAG = LoginHelper.class.getSimpleName();
    /**
     * Keyed by the application passed to create, so getInstance returns null for an application
     * that create has not seen.
     */
    private static final Map<Application, LoginHelper> map = new HashMap<>();

    private ApplicationContextProvider application;
    private MainActivity activity;
    /**
     * Identifies the current login attempt. It is bumped when an attempt finishes, fails, or is
     * cancelled by logout or onDisconnect, and after that every copy captured by an older step no
     * longer matches.
     */
    private int loggingCount = 0;

    /**
     * Returns null until create has been called with this application.
     */
    public static LoginHelper getInstance(ApplicationContextProvider application) {
        return map.get(application);
    }

    /**
     * Registers timeReceiver with the application for system time broadcasts and internetReceiver
     * with LocalBroadcastManager for Constants.LOCAL_RECEIVER_FILTER, then stores the instance;
     * unregisterReceiver undoes both registrations.
     */
    public static void create(ApplicationContextProvider application) {
        LoginHelper loginHelper = new LoginHelper();
        loginHelper.application = application;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        application.registerReceiver(loginHelper.timeReceiver, filter);

        LocalBroadcastManager.getInstance(application).registerReceiver(loginHelper.internetReceiver, new IntentFilter(Constants.LOCAL_RECEIVER_FILTER));
        map.put(application, loginHelper);
    }
    /**
     * The activity is needed by the Facebook SDK login call and by both receivers' runOnUiThread;
     * onDestroy clears it so the helper does not keep a destroyed activity.
     */
    public void onCreate(MainActivity activity) {
        this.activity = activity;
    }
    public void onDestroy() {
        activity = null;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //Login
    public enum State {
        /**
         * Most steps have four states: request, in progress, done, failed. NOT_LOGIN is both the
         * idle state and the state restored after an attempt succeeds or fails, and login() is
         * accepted only there.
         */
        NOT_LOGIN,

        GET_FACEBOOK,
        GETTING_FACEBOOK,
        GOT_FACEBOOK,
        GOT_FACEBOOK_FAIL,

        GET_REMOTE_CONFIG,
        GETTING_REMOTE_CONFIG,
        GOT_REMOTE_CONFIG,
        GOT_REMOTE_CONFIG_FAIL,

        GET_GCM,
        GETTING_GCM,
        GOT_GCM,
        GOT_GCM_FAIL,

        CONNECT,
        CONNECTING,
        CONNECTED,
        CONNECTED_FAIL,

        LOG,
        LOGGING,
        LOGGED,
        LOGGED_FAIL,

        LOG_OUT,
        LOGGING_OUT_SERVER,
        LOG_OUT_SERVER_SUCCESS,
        LOG_OUT_SERVER_FAIL
    }
    /**
     * Shared by the login and logout chains; any of the four logout states makes login,
     * onDisconnect and a second logout leave the chain alone.
     */
    public State state = State.NOT_LOGIN;

    /**
     * Filled by login(); for a Facebook account the success callback later replaces imei with the
     * Facebook id and extraLoginData with an ExtraLoginFacebookData.
     */
    private String imei = "";
    private String password = "";
    private int accountType = 0;
    private String token = "";
    private ExtraLoginData extraLoginData;

    /**
     * Returns the attempt number, or -1 if an attempt or logout is already running. Example:
     * loggingCount 0 becomes 1 and 1 is returned; a non-Facebook account with remote config
     * already SUCCESS runs the whole chain synchronously and logIn bumps the count to 2, yet the
     * caller still gets 1, matching the count carried by every event of that attempt.
     */
    public int login(String imei, String password, ExtraLoginData extraLoginData, int accountType) {
        int currentLoggingCount;
        if (state == State.NOT_LOGIN) {
            loggingCount ++;
            this.imei = imei;
            this.password = password;
            this.accountType = accountType;
            this.extraLoginData = extraLoginData;
            // Taken before the chain starts: a chain that ends synchronously bumps the count.
            currentLoggingCount = loggingCount;
            getFacebookAccount(loggingCount);
        } else {
            Log.get().i(TAG, "login: you are logging in");
            currentLoggingCount = -1;
        }
        return currentLoggingCount;
    }

    /**
     * Chooses one of three paths: non-Facebook accounts skip straight to GOT_FACEBOOK, a Profile
     * in NOT_LOGIN starts an SDK login, and a Profile in WAIT_RESUME reuses the earlier session.
     */
    private void getFacebookAccount(final int loggingCount) {
        Log.get().i(TAG, "getFacebookAccount: " + loggingCount);
        if (this.loggingCount == loggingCount) {
            if (state == State.NOT_LOGIN) {
                state = State.GET_FACEBOOK;
                if (accountType == Friend.ACCOUNT_TYPE_FACEBOOK) {
                    // Any other Profile state only logs, leaving state at GET_FACEBOOK, so login()
                    // keeps returning -1 until onDisconnect or logout resets it.
                    if (Profile.getInstance(application).loginState == Profile.LOGIN_STATE.NOT_LOGIN) {
                        state = State.GETTING_FACEBOOK;
                        // The callback is installed before the SDK login call so that call's
                        // result reaches this attempt; it captures loggingCount and ignores
                        // results once the count or state has moved on.
                        Facebook.getInstance(application).setFacebookInterface(new Facebook.FacebookInterface() {
                            @Override
                            public void onLoginFBSuccess(String fbID, String fbName, String email, List<FacebookFriend> fbFriendInfoList) {
                                Log.get().i(TAG, "onLoginFBSuccess: " + fbID + ", " + fbName + ", " + email + ", " + fbFriendInfoList);
                                if (LoginHelper.this.loggingCount == loggingCount) {
                                    if (state == State.GETTING_FACEBOOK) {
                                        state = State.GOT_FACEBOOK;
                                        EventBroadcast.getInstance(application).delegate.onLoginHelperFacebookSuccess(Global.getInstance(application).makeNewEventId(), loggingCount);
                                        Log.get().i(TAG, "onLoginFBSuccess: " + fbName);
                                        // The friend loop only logs names; the full list is copied
                                        // into extraLoginFacebookData below.
                                        for (int i = 0; i < fbFriendInfoList.size(); i++) {
                                            FacebookFriend facebookFriend = fbFriendInfoList.get(i);
                                            Log.get().i(TAG, "Friend: " + facebookFriend.name);
                                        }
                                        // From here on the Facebook id stands in as the imei that
                                        // logIn writes into Profile, and extraLoginData becomes
                                        // the object that logIn later casts.
                                        imei = fbID;
                                        ExtraLoginFacebookData extraLoginFacebookData = new ExtraLoginFacebookData();
                                        extraLoginFacebookData.email = email;
                                        extraLoginFacebookData.id = fbID;
                                        extraLoginFacebookData.name = fbName;
                                        extraLoginFacebookData.friendList.addAll(fbFriendInfoList);
                                        extraLoginData = extraLoginFacebookData;

                                        waitToFinishLoadRemoteConfig(loggingCount);
                                    } else {
                                        Log.get().i(TAG, "onLoginFBSuccess: not correct state: " + state);
                                    }
                                } else {
                                    Log.get().i(TAG, "onLoginFBFail: not the same loggingCount");
                                }
                            }
                            @Override
                            public void onLoginFBFail() {
                                Log.get().i(TAG, "onLoginFBFail");
                                // On failure the Facebook session is logged out only when an
                                // activity is attached; the state is reset and the count bumped
                                // before the fail event, so a listener may call login() again at
                                // once, while the event still carries the old count.
                                if (LoginHelper.this.loggingCount == loggingCount) {
                                    if (state == State.GETTING_FACEBOOK) {
                                        if (activity != null) {
                                            Log.get().i(TAG, "getFacebookAccount: onLoginFBFail: facebook logout");
                                            Facebook.getInstance(application).logOut();
                                        } else {
                                            Log.get().e(TAG, "getFacebookAccount: onLoginFBFail: activity null");
                                        }
                                        state = State.GOT_FACEBOOK_FAIL;
                                        Log.get().i(TAG, "onLoginFBFail");
                                        state = State.NOT_LOGIN;

                                        LoginHelper.this.loggingCount++;

                                        EventBroadcast.getInstance(application).delegate.onLoginHelperFacebookFail(Global.getInstance(application).makeNewEventId(), loggingCount);
                                    } else {
                                        Log.get().i(TAG, "onLoginFBFail: not correct state: " + state);
                                    }
                                } else {
                                    Log.get().i(TAG, "onLoginFBFail: not the same loggingCount");
                                }
                            }
                        });
                        // Asks for email, public_profile and user_friends read permissions; the
                        // result arrives through the interface set above, not through this call.
                        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile", "user_friends"));

                        EventBroadcast.getInstance(application).delegate.onLoginHelperLoggingFacebook(Global.getInstance(application).makeNewEventId(), loggingCount);
                    } else if (Profile.getInstance(application).loginState == Profile.LOGIN_STATE.WAIT_RESUME) {
                        // WAIT_RESUME is set by onDisconnect after a successful login, so the
                        // earlier Facebook session is reused without opening the SDK login again.
                        state = State.GOT_FACEBOOK;
                        waitToFinishLoadRemoteConfig(loggingCount);
                    } else {
                        Log.get().i(TAG, "waitToFinishLoadRemoteConfig: unknown profile state: " + Profile.getInstance(application).loginState);
                    }
                } else {
                    Log.get().i(TAG, "getFacebookAccount: not account type facebook: don't need to do this step");
                    state = State.GOT_FACEBOOK;
                    waitToFinishLoadRemoteConfig(loggingCount);
                }
            } else {
                Log.get().i(TAG, "getFacebookAccount: not correct state");
            }
        } else {
            Log.get().i(TAG, "getFacebookAccount: not correct loggingCount: (" + this.loggingCount + ", " + loggingCount + ")");
        }
    }

    /**
     * If RemoteConfig has already loaded, this walks GETTING_REMOTE_CONFIG to GOT_REMOTE_CONFIG
     * synchronously, sends both events, then calls getGCM; otherwise it starts or awaits the load
     * and polls on a background thread.
     */
    private void waitToFinishLoadRemoteConfig(final int loggingCount) {
        if (this.loggingCount == loggingCount) {
            if (state == State.GOT_FACEBOOK) {
                Log.get().i(TAG, "waitToFinishLoadRemoteConfig: already load facebook");
                state = State.GET_REMOTE_CONFIG;

                if (RemoteConfig.getInstance(application).loadConfigState == RemoteConfig.LOAD_STATE.SUCCESS) {
                    Log.get().i(TAG, "waitToFinishLoadRemoteConfig: already load remote config, move to next step");
                    state = State.GETTING_REMOTE_CONFIG;
                    EventBroadcast.getInstance(application).delegate.onLoginHelperGettingRemoteConfig(Global.getInstance(application).makeNewEventId(), loggingCount);

                    state = State.GOT_REMOTE_CONFIG;
                    EventBroadcast.getInstance(application).delegate.onLoginHelperGetRemoteConfigSuccess(Global.getInstance(application).makeNewEventId(), loggingCount);

                    getGCM(loggingCount);

                } else {
                    // A FAIL result is turned back into NOT_LOAD so the next check starts a fresh
                    // getConfigFriendLocator load instead of failing at once.
                    if (RemoteConfig.getInstance(application).loadConfigState == RemoteConfig.LOAD_STATE.FAIL) {
                        RemoteConfig.getInstance(application).loadConfigState = RemoteConfig.LOAD_STATE.NOT_LOAD;
                    }
                    if (RemoteConfig.getInstance(application).loadConfigState == RemoteConfig.LOAD_STATE.NOT_LOAD) {
                        RemoteConfig.getInstance(application).getConfigFriendLocator();
                    }
                    AsyncTask<Integer, Void, Boolean> asyncTask = new AsyncTask<Integer, Void, Boolean>() {
                        @Override
                        protected void onPreExecute() {
                            // onPreExecute runs on the calling thread before doInBackground, so
                            // the state is GETTING_REMOTE_CONFIG before the poll loop first checks
                            // it.
                            state = State.GETTING_REMOTE_CONFIG;
                            EventBroadcast.getInstance(application).delegate.onLoginHelperGettingRemoteConfig(Global.getInstance(application).makeNewEventId(), loggingCount);

                            super.onPreExecute();
                        }

                        @Override
                        protected Boolean doInBackground(Integer... params) {
                            long startTimeInMillis = System.currentTimeMillis();
                            // Polls once a second while loading. The loop gives up after 300000 ms
                            // (five minutes), or as soon as the state leaves GETTING_REMOTE_CONFIG
                            // or the count changes through logout or onDisconnect. Example: a load
                            // that ends after 3 s exits after about three sleeps. If the state is
                            // not LOADING on entry, the loop is skipped and the result is read
                            // directly.
                            while(RemoteConfig.getInstance(application).loadConfigState == RemoteConfig.LOAD_STATE.LOADING) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    // An interrupt is only printed; the loop keeps polling until
                                    // one of its exit checks fires.
                                    e.printStackTrace();
                                }

                                long currentTimeInMillis = System.currentTimeMillis();
                                if (currentTimeInMillis - startTimeInMillis >= 300000) {
                                    return false;
                                }

                                if (state != State.GETTING_REMOTE_CONFIG) {
                                    Log.get().i(TAG, "waitToFinishLoadRemoteConfig: doInBackground: not correct state");
                                    return false;
                                }

                                if (LoginHelper.this.loggingCount != loggingCount) {
                                    Log.get().i(TAG, "waitToFinishLoadRemoteConfig: do in background: not correct logging count");
                                    return false;
                                }

                            }

                            // Any state other than SUCCESS at exit, such as FAIL or NOT_LOAD,
                            // yields false.
                            return RemoteConfig.getInstance(application).loadConfigState == RemoteConfig.LOAD_STATE.SUCCESS;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // Runs on the main thread after the wait, so it checks the count and
                            // state again, because the attempt may have been cancelled while the
                            // task was polling.
                            if (LoginHelper.this.loggingCount == loggingCount) {
                                if (state == State.GETTING_REMOTE_CONFIG) {
                                    if (result) {
                                        Log.get().i(TAG, "onPostExecute: load remoteConfig success, move to next step");
                                        state = State.GOT_REMOTE_CONFIG;
                                        EventBroadcast.getInstance(application).delegate.onLoginHelperGetRemoteConfigSuccess(Global.getInstance(application).makeNewEventId(), loggingCount);

                                        getGCM(loggingCount);

                                    } else {
                                        // Failure ends the attempt the same way as a Facebook
                                        // failure: NOT_LOGIN, count bumped, then a fail event
                                        // carrying the old count.
                                        Log.get().e(TAG, "onPostExecute: LoadRemoteConfig fail");
                                        state = State.GOT_REMOTE_CONFIG_FAIL;

                                        state = State.NOT_LOGIN;

                                        LoginHelper.this.loggingCount++;

                                        EventBroadcast.getInstance(application).delegate.onLoginHelperGetRemoteConfigFail(Global.getInstance(application).makeNewEventId(), loggingCount);
                                    }
                                } else {
                                    Log.get().i(TAG, "waitToFinishLoadRemoteConfig: onPostExecute: not correct state");
                                }
                            } else {
                                Log.get().i(TAG, "waitToFinishLoadRemoteConfig: onPostExecute: not correct loggingCount");
                            }
                            super.onPostExecute(result);
                        }
                    };
                    // From HONEYCOMB on, plain execute() runs AsyncTasks one after another, so the
                    // thread pool keeps this wait of up to five minutes from holding up other
                    // tasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        asyncTask.execute();
                    }
                }
            } else {
                Log.get().i(TAG, "waitToFinishLoadRemoteConfig: not load facebook: " + state);
            }
        } else {
            Log.get().i(TAG, "waitToFinishLoadRemoteConfig: not correct loggingCount: (" + this.loggingCount + ", " + loggingCount + ")");
        }
    }

    /**
     * Moves through GET_GCM, GETTING_GCM and GOT_GCM in one call, sending the getting and success
     * events, and goes on only if remote config was reached for this same count.
     */
    private void getGCM(final int loggingCount) {
        if (this.loggingCount == loggingCount) {
            if (state == State.GOT_REMOTE_CONFIG) {
                Log.get().i(TAG, "getGCM: already got remoteConfig");
                state = State.GET_GCM;
                state = State.GETTING_GCM;
                EventBroadcast.getInstance(application).delegate.onLoginHelperGettingGcm(Global.getInstance(application).makeNewEventId(), loggingCount);

                state = State.GOT_GCM;
                EventBroadcast.getInstance(application).delegate.onLoginHelperGetGcmSuccess(Global.getInstance(application).makeNewEventId(), loggingCount);

                connectToServer(loggingCount);
            } else {
                Log.get().i(TAG, "getGCM: not got remoteConfig: " + state);
            }
        } else {
            Log.get().i(TAG, "getGCM: not correct loggingCount: (" + this.loggingCount + ", " + loggingCount + ")");
        }
    }

    /**
     * Same pattern for the server step: CONNECT, CONNECTING and CONNECTED are set in one call with
     * their two events, then logIn continues the chain.
     */
    private void connectToServer(final int loggingCount) {
        if (this.loggingCount == loggingCount) {
            if (state == State.GOT_GCM) {
                state = State.CONNECT;
                state = State.CONNECTING;

                EventBroadcast.getInstance(application).delegate.onLoginHelperConnectingServer(Global.getInstance(application).makeNewEventId(), loggingCount);
                state = State.CONNECTED;
                EventBroadcast.getInstance(application).delegate.onLoginHelperConnectServerSuccess(Global.getInstance(application).makeNewEventId(), loggingCount);
                logIn(loggingCount);

            } else {
                Log.get().i(TAG, "connectToServer: not correct state: " + state);
            }
        } else {
            Log.get().i(TAG, "connectToServer: not correct loggingCount: (" + this.loggingCount + ", " + loggingCount + ")");
        }
    }

    /**
     * Final step: it writes the login into the Profile singleton, sends onLogin, and closes the
     * attempt by returning to NOT_LOGIN and bumping the count.
     */
    private void logIn(final int loggingCount) {
        if (this.loggingCount == loggingCount) {
            if (state == State.CONNECTED) {
                state = State.LOG;
                state = State.LOGGING;
                EventBroadcast.getInstance(application).delegate.onLoginHelperLoggingIn(Global.getInstance(application).makeNewEventId(), loggingCount);
                // Checked again because a listener of onLoginHelperLoggingIn may call logout or
                // onDisconnect synchronously, which changes the count or state.
                if (this.loggingCount == loggingCount) {
                    if (state == State.LOGGING) {
                        Profile profile = Profile.getInstance(application);
                        profile.loginState = Profile.LOGIN_STATE.LOGIN;
                        profile.userInfo.token = token;
                        profile.userInfo.imei = imei;
                        profile.userInfo.accountType = accountType;
                        // For Facebook accounts the cast requires extraLoginData to be an
                        // ExtraLoginFacebookData; the success callback ensures this, but on the
                        // WAIT_RESUME path it is whatever object login() was given.
                        if (profile.userInfo.accountType == Friend.ACCOUNT_TYPE_FACEBOOK) {
                            ExtraLoginFacebookData extraLoginFacebookData = (ExtraLoginFacebookData) extraLoginData;
                            profile.userInfo.userId = extraLoginFacebookData.id;
                            profile.userInfo.name = extraLoginFacebookData.name;
                        }

                        // onLogin is sent while the state is still LOGGING, so a listener that
                        // calls login() from it gets -1; the reset and bump follow only after the
                        // event.
                        EventBroadcast.getInstance(application).delegate.onLogin(Global.getInstance(application).makeNewEventId(), loggingCount);
                        state = State.NOT_LOGIN;
                        LoginHelper.this.loggingCount++;
                    } else {
                        Log.get().e(TAG, "logIn: onMessage: not correct state: " + state);
                    }
                } else {
                    Log.get().e(TAG, "logIn: onMessage: not correct loggingCount: (" + this.loggingCount + ", " + loggingCount + ")");
                }
            } else {
                Log.get().e(TAG, "logIn: not correct state: " + state);
            }
        } else {
            Log.get().i(TAG, "logIn: not correct loggingCount: (" + this.loggingCount + ", " + loggingCount + ")");
        }

    }

    /**
     * Aborts a login in progress, but not a logout, by bumping the count and returning to
     * NOT_LOGIN. It then turns a Profile in LOGIN into WAIT_RESUME, so the next Facebook login
     * resumes without the SDK.
     */
    public void onDisconnect() {
        Log.get().i(TAG, "onDisconnect: (" + state + ", " + Profile.getInstance(application).loginState + ")");
        if (state != State.NOT_LOGIN) {
            if (state == State.LOG_OUT || state == State.LOGGING_OUT_SERVER || state == State.LOG_OUT_SERVER_SUCCESS || state == State.LOG_OUT_SERVER_FAIL) {
                Log.get().i(TAG, "onDisconnect: you are logging out");
            } else {
                loggingCount ++;
                state = State.NOT_LOGIN;
            }
        }
        // Reached with a state other than NOT_LOGIN only while logging out, and then the Profile
        // login state is left unchanged.
        if (state == State.NOT_LOGIN) {
            switch (Profile.getInstance(application).loginState) {
                case NOT_LOGIN:
                    Profile.getInstance(application).loginState = Profile.LOGIN_STATE.NOT_LOGIN;
                    break;
                case LOGIN:
                    Profile.getInstance(application).loginState = Profile.LOGIN_STATE.WAIT_RESUME;
                    break;
                case WAIT_RESUME:
                    Profile.getInstance(application).loginState = Profile.LOGIN_STATE.WAIT_RESUME;
                    break;
            }
        } else {
            Log.get().i(TAG, "onDisconnect: you are logging out");
        }

    }
    ////////////////////////////////////////////////////////////////////////////////////
    //Logout

    private int logoutCount = -1;
    /**
     * Allowed only when Profile is LOGIN or WAIT_RESUME and no logout is running; a login in
     * progress is cancelled by bumping its count. Returns the logout number, or -1 when refused;
     * logoutCount starts at -1, so the first logout returns 0, which cannot be confused with
     * refusal.
     */
    public int logout() {
        Log.get().i(TAG, "logOut: " + state);
        int currentLogOutCount = -1;
        if (Profile.getInstance(application).loginState == Profile.LOGIN_STATE.LOGIN ||
                Profile.getInstance(application).loginState == Profile.LOGIN_STATE.WAIT_RESUME) {
            if (state == State.LOG_OUT || state == State.LOGGING_OUT_SERVER || state == State.LOG_OUT_SERVER_FAIL || state == State.LOG_OUT_SERVER_SUCCESS) {
                Log.get().i(TAG, "logout: You are logging out: so don't logout anymore");
            } else {
                if (state != State.NOT_LOGIN) {
                    android.util.Log.i(TAG, "logout: You are logging in, so stop current login");
                    state = State.NOT_LOGIN;
                    //here stop current login
                    loggingCount ++;
                }
                state = State.LOG_OUT;

                logoutCount++;
                currentLogOutCount = logoutCount;
                logOutServer(currentLogOutCount);
            }
        } else {
            Log.get().e(TAG, "logout: not login, cannot logout");
        }
        return currentLogOutCount;
    }

    /**
     * Runs synchronously: LOGGING_OUT_SERVER, then success, Profile NOT_LOGIN, Facebook logout for
     * Facebook accounts, Profile.logOut and onLogOut, and finally state NOT_LOGIN, which allows a
     * new login.
     */
    private void logOutServer(int logOutCount) {
        if (this.logoutCount == logOutCount) {
            if (state == State.LOG_OUT) {
                state = State.LOGGING_OUT_SERVER;
                EventBroadcast.getInstance(application).delegate.onLoggingOutServer(Global.getInstance(application).makeNewEventId(), logOutCount);
                // Checked again after onLoggingOutServer, since a listener runs before the rest of
                // the logout completes; a logout() call from that listener is refused because the
                // state is LOGGING_OUT_SERVER.
                if (this.logoutCount == logOutCount) {
                    if (state == State.LOGGING_OUT_SERVER) {
                        state = State.LOG_OUT_SERVER_SUCCESS;
                        EventBroadcast.getInstance(application).delegate.onLogOutServerSuccess(Global.getInstance(application).makeNewEventId(), logOutCount);
                        Profile.getInstance(application).loginState = Profile.LOGIN_STATE.NOT_LOGIN;
                        // accountType is read before Profile.logOut() is called, so the Facebook
                        // check sees the account that was logged in.
                        if (Profile.getInstance(application).userInfo.accountType == Friend.ACCOUNT_TYPE_FACEBOOK) {
                            //disconnect to facebook
                            Facebook.getInstance(application).logOut();
                        }
                        Profile.getInstance(application).logOut();
                        EventBroadcast.getInstance(application).delegate.onLogOut(Global.getInstance(application).makeNewEventId());
                        state = State.NOT_LOGIN;
                    } else {
                        android.util.Log.e(TAG, "logOutServer: onMessage: not correct state: " + state);
                    }
                } else {
                    android.util.Log.e(TAG, "logOutServer: onMessage: not correct logOutCount: (" + this.logoutCount + ", " + logOutCount + ")");
                }
            } else {
                android.util.Log.e(TAG, "logOutServer: not correct state: " + state);
            }
        } else {
            android.util.Log.e(TAG, "logOutServer: not correct logoutCount: (" + this.logoutCount + ", " + logOutCount + ")");
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////
    //Internet receiver to detect internet connectivity
    private WakefulBroadcastReceiver internetReceiver = new WakefulBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a "Type" string extra; for "NetworkConnect" it reads the boolean "State"
            // extra, which defaults to false when missing, and other types are ignored. Null
            // extras are skipped silently, and a missing type is logged as an error.
            Bundle extras = intent.getExtras();
            Log.get().i(TAG, "receiver onReceive: " + extras);
            if (extras != null) {
                String type = extras.getString("Type");
                if (type != null) {
                    switch (type) {
                        case "NetworkConnect": {
                            Log.get().i(TAG, "network connect event");
                            boolean isConnected = extras.getBoolean("State", false);
                            if (isConnected) {
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            }
                            break;
                        }
                    }
                } else {
                    Log.get().e(TAG, "receiver null type");
                }
            }
        }
    };
    ////////////////////////////////////////////////////////////////////////////////////
    //    TIME RECEIVER
    private static final boolean NEED_LOG = false;
    /**
     * Receives the three actions registered in create: TIME_TICK, sent once a minute, TIME_CHANGED
     * and TIMEZONE_CHANGED. The filter ensures the action is never null when equals is called on
     * it.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                intent.getStringExtra("time-zone");
            } else if (!intent.getAction().equals(Intent.ACTION_TIME_CHANGED)){
                if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                }
            }
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    };

    /**
     * Undoes both registrations made in create but leaves the instance in the static map;
     * Context.unregisterReceiver throws for a receiver that is not registered, so call this once
     * per create.
     */
    public void unregisterReceiver() {
        application.unregisterReceiver(timeReceiver);
        LocalBroadcastManager.getInstance(application).unregisterReceiver(internetReceiver);
    }
}

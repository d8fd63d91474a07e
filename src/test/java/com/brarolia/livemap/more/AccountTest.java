/*
 * Tests sign-in and sign-out. The @Before hook logs out and primes LoginManager with the account
 * and friend list the sign-in will return, so each test starts logged out. The tests cover the
 * More tab's button, the LoginHelper chain, PlayActivity's login and logout buttons, and the
 * invite dialog built from remote config. Success shows in Profile.loginState, the current
 * AccessToken, the labels and the requests that reach ReplacementServer; failure shows in the
 * "Logging in fail" label. Steps that read config values first wait for RemoteConfig to finish
 * loading.
 */
package com.brarolia.livemap.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.View;

import com.brarolia.livemap.AppHost;
import com.brarolia.livemap.GoogleMapService;
import com.brarolia.livemap.MainActivity;
import com.brarolia.livemap.data.Profile;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.play.PlayActivity;
import com.brarolia.livemap.utils.EventBroadcast;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.synerex.manager.RemoteConfig;
import com.synerex.manager.login.Friend;
import com.synerex.manager.login.LoginHelper;
import com.synerex.manager.login.facebook.Facebook;
import com.synerex.manager.login.facebook.ExtraLoginFacebookData;
import com.synerex.sovi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void handTheSignInServiceAnAccount() throws Exception {
        // Clears any session left by an earlier test before the account is primed.
        LoginManager.getInstance().logOut();
        // The first argument is the account the sign-in returns and the second is its friend list;
        // a test replaces them with null to make that step fail.
        LoginManager.getInstance().setAccountToSignIn(
                new JSONObject().put("id", "10001").put("name", "Ada Lovelace").put("email", "ada@example.org"),
                new JSONArray().put(new JSONObject().put("id", "10002").put("name", "Charles Babbage")));
    }

    private static Profile profile() {
        return Profile.getInstance(AppHost.application());
    }

    private static LoginHelper loginHelper() {
        return LoginHelper.getInstance(AppHost.application());
    }

    @Test
    public void signInRunsTheWholeChainAndSignOutEndsIt() {
        ReplacementServer server = AppHost.startServer();
        MainActivity activity = AppHost.launch().get();
        // Index 4 is the More tab, the same index startOnMoreTab uses.
        AppHost.selectTab(activity, 4);
        assertEquals("SIGN IN", AppHost.textOf(activity, R.id.more_fragment_tv_sign));

        activity.findViewById(R.id.more_fragment_btn_sign).performClick();
        AppHost.idle();
        // The label changes as soon as the button is clicked, before the login chain has finished.
        assertEquals("Logging in", AppHost.textOf(activity, R.id.more_fragment_tv_sign));
        AppHost.waitFor("login", () -> profile().loginState == Profile.LOGIN_STATE.LOGIN);
        assertEquals("10001", profile().userInfo.userId);
        assertEquals("Ada Lovelace", AppHost.textOf(activity, R.id.more_fragment_tv_name));
        assertEquals("SIGN OUT", AppHost.textOf(activity, R.id.more_fragment_tv_sign));
        // After login, the avatar is requested from the server using the signed-in user id.
        AppHost.waitFor("avatar", () -> server.requests().contains("/10001/picture?type=large"));
        // LoginHelper.state goes back to NOT_LOGIN once the chain ends; Profile.loginState is what
        // records the login.
        assertEquals(LoginHelper.State.NOT_LOGIN, loginHelper().state);

        activity.findViewById(R.id.more_fragment_btn_sign).performClick();
        AppHost.idle();
        assertEquals(Profile.LOGIN_STATE.NOT_LOGIN, profile().loginState);
        // Signing out also clears the current access token.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("SIGN IN", AppHost.textOf(activity, R.id.more_fragment_tv_sign));
    }

    @Test
    public void aCancelledSignInFailsAndOfflineAsksForInternet() throws Exception {
        // With no account to return, the sign-in acts as if it was cancelled.
        LoginManager.getInstance().setAccountToSignIn(null, null);
        MainActivity activity = AppHost.start().get();
        AppHost.selectTab(activity, 4);
        activity.findViewById(R.id.more_fragment_btn_sign).performClick();
        AppHost.waitFor("failure", () -> "Logging in fail".equals(AppHost.textOf(activity, R.id.more_fragment_tv_sign)));
        assertEquals(LoginHelper.State.NOT_LOGIN, loginHelper().state);
        assertEquals(Profile.LOGIN_STATE.NOT_LOGIN, profile().loginState);

        // a sign-in whose friend list cannot be fetched fails too
        LoginManager.getInstance().setAccountToSignIn(new JSONObject().put("id", "10001").put("name", "Ada"), null);
        // The account comes back but the friend list is null, so the chain starts and then fails
        // at the friend step.
        activity.findViewById(R.id.more_fragment_btn_sign).performClick();
        AppHost.idle();
        assertEquals("Logging in", AppHost.textOf(activity, R.id.more_fragment_tv_sign));
        AppHost.waitFor("failure", () -> "Logging in fail".equals(AppHost.textOf(activity, R.id.more_fragment_tv_sign)));
        assertEquals(Profile.LOGIN_STATE.NOT_LOGIN, profile().loginState);

        AppHost.setOffline();
        // Offline, the button shows the no-internet dialog instead of starting a sign-in.
        activity.findViewById(R.id.more_fragment_btn_sign).performClick();
        AppHost.idle();
        assertEquals("No Internet Connection!", AppHost.textOf(activity, R.id.alertTitle));
    }

    @Test
    public void thePlayersLoginFollowsEachStepOpensTheVideoPageAndLogoutSignsOut() {
        AppHost.start();
        Stream stream = new Stream();
        stream.videoID = "1001";
        Intent intent = new Intent(AppHost.application(), PlayActivity.class)
                .putExtra("StreamList", new JSONArray().put(stream.convertToJSON()).toString());
        // The player receives a one-stream list, and setup runs it through to resumed.
        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();

        // Opens the video page built from the stream's videoID.
        player.findViewById(R.id.play_activity_btn_view_on_facebook).performClick();
        assertEquals("https://www.facebook.com/video/video.php?v=1001",
                shadowOf(AppHost.application()).getNextStartedActivity().getDataString());

        // The login state label moves from "Logging Facebook" to "Login success", and then the
        // stream's page is opened.
        player.findViewById(R.id.play_activity_btn_login_facebook).performClick();
        AppHost.idle();
        assertEquals("Logging Facebook", AppHost.textOf(player, R.id.play_activity_tv_login_state));
        AppHost.waitFor("login", () -> "Login success".equals(AppHost.textOf(player, R.id.play_activity_tv_login_state)));
        assertNotNull(AccessToken.getCurrentAccessToken());
        assertEquals("https://www.facebook.com/1001/?__mref=message_bubble",
                shadowOf(AppHost.application()).getNextStartedActivity().getDataString());

        // Logging out shows the login button again and hides the logout button.
        player.findViewById(R.id.play_activity_btn_logout_facebook).performClick();
        AppHost.waitFor("logout", () -> "Logout success".equals(AppHost.textOf(player, R.id.play_activity_tv_login_state)));
        assertEquals(Profile.LOGIN_STATE.NOT_LOGIN, profile().loginState);
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_activity_btn_login_facebook).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.play_activity_btn_logout_facebook).getVisibility());
    }

    @Test
    public void loginHelperRefusesASecondLoginAndDropsAStaleAttempt() {
        AppHost.start();
        LoginHelper helper = loginHelper();
        // A running attempt returns a positive number; a second call while it runs returns -1.
        int first = helper.login("", "", new ExtraLoginFacebookData(), 3);
        assertTrue(first > 0);
        assertEquals(-1, helper.login("", "", new ExtraLoginFacebookData(), 3));

        // logging out is refused while not logged in; a logout stops the running attempt, whose
        // late answer is then dropped
        assertEquals(-1, helper.logout());
        // Sets LOGIN by hand, because logout returns -1 unless the profile is logged in; here it
        // returns 0.
        profile().loginState = Profile.LOGIN_STATE.LOGIN;
        assertEquals(0, helper.logout());
        // Waits until the stale attempt has delivered its token; the idle then runs its callback,
        // and that callback must not log the profile back in.
        AppHost.waitFor("the stale answer", () -> AccessToken.getCurrentAccessToken() != null);
        AppHost.idle();
        assertEquals(Profile.LOGIN_STATE.NOT_LOGIN, profile().loginState);
        assertEquals(LoginHelper.State.NOT_LOGIN, helper.state);

        // a login that runs through at once returns the number its events carry
        AppHost.waitFor("remote config", () -> RemoteConfig.getInstance(AppHost.application()).loadConfigState == RemoteConfig.LOAD_STATE.SUCCESS);
        LoginEvents events = new LoginEvents();
        EventBroadcast.getInstance(AppHost.application()).register(events);
        // An email-type login with null extra data, after remote config has loaded, runs through
        // at once.
        int count = helper.login("device-1", "", null, Friend.ACCOUNT_TYPE_EMAIL);
        AppHost.idle();
        assertEquals(Profile.LOGIN_STATE.LOGIN, profile().loginState);
        // The count returned by login equals the loggingCount that the onLogin event carries.
        assertEquals(count, events.loggedIn);
    }

    /** Keeps the attempt number that the login event carries. */
    private static class LoginEvents extends EventBroadcast.Receiver {
        /**
         * Stays -1 until onLogin fires, so if the event never comes, the final assertion fails.
         */
        int loggedIn = -1;

        /**
         * Only onLogin records anything; the other callbacks do nothing.
         */
        @Override public void onLogin(int localEventId, int loggingCount) { loggedIn = loggingCount; }
        @Override public void onNetworkConnectChange(boolean onNetworkConnectChange) { }
        @Override public void onGetAllStreams(int localEventId, ArrayList<Stream> streams) { }
        @Override public void onGetVideoStream(int localEventId, Stream stream, String videoID) { }
        @Override public void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, long markerTime, int mapZoomLevel) { }
        @Override public void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, int mapType, int mapZoomLevel, double latitude, double longitude, float radius) { }
        @Override public void onGetHot(int localEventId, ArrayList<Stream> streams, int mapType) { }
        @Override public void onFollowStream(int localEventId, Stream stream) { }
        @Override public void onUnFollowStream(int localEventId, Stream stream) { }
        @Override public void onBlockStream(int localEventId, Stream stream) { }
        @Override public void onReceiveGPSService(int localEventId, GoogleMapService gpsService) { }
        @Override public void onLocationChange(int localEventId, Location location) { }
        @Override public void onSettingMapType(int localEventId, int mapType) { }
        @Override public void onLoginHelperFacebookFail(int id, int loggingCount) { }
        @Override public void onLoginHelperFacebookSuccess(int id, int loggingCount) { }
        @Override public void onLoginHelperLoggingFacebook(int id, int loggingCount) { }
        @Override public void onLoginHelperGettingRemoteConfig(int id, int loggingCount) { }
        @Override public void onLoginHelperGetRemoteConfigSuccess(int id, int loggingCount) { }
        @Override public void onLoginHelperGetRemoteConfigFail(int id, int loggingCount) { }
        @Override public void onLoginHelperGettingGcm(int id, int loggingCount) { }
        @Override public void onLoginHelperGetGcmSuccess(int id, int loggingCount) { }
        @Override public void onLoginHelperConnectingServer(int id, int loggingCount) { }
        @Override public void onLoginHelperConnectServerSuccess(int id, int loggingCount) { }
        @Override public void onLoginHelperLoggingIn(int id, int loggingCount) { }
        @Override public void onLoggingOutServer(int id, int loggingCount) { }
        @Override public void onLogOutServerSuccess(int id, int loggingCount) { }
        @Override public void onLogOut(int id) { }
    }

    @Test
    public void inviteHandsTheDialogTheConfigsAppLinkAndPreview() {
        MainActivity activity = AppHost.start().get();
        AppHost.waitFor("remote config", () -> RemoteConfig.getInstance(AppHost.application()).loadConfigState == RemoteConfig.LOAD_STATE.SUCCESS);
        // The home fragment is passed as the host of the invite dialog.
        Facebook.getInstance(AppHost.application()).inviteFacebookFriend(AppHost.home(activity));
        AppInviteContent content = AppInviteDialog.getLastContent();
        // Both values come from the remote config loaded above, so the wait before the call is
        // needed.
        assertEquals("https://fb.me/livemap-example", content.getApplinkUrl());
        assertEquals("http://livemap-api.example/images/preview.png", content.getPreviewImageUrl());
    }
}

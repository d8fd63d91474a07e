/*
 * Checks RemoteConfig, the application-wide settings object, through the app's real start and
 * through its direct entry points. loadRemoteConfigFromInternet runs against a server whose answer
 * the test sets, and readConfigFromFile runs on a temporary file. loadConfigState is polled to
 * learn when a load has ended, because loading does not finish on the test thread. Further tests
 * cover the ads value mapping, interstitial rotation, viewer colour bands, and when the server's
 * message dialog appears, which depends on counts kept in Preference.
 */
package com.synerex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;

import com.brarolia.livemap.AppHost;
import com.brarolia.livemap.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * TemporaryFolder makes a fresh directory for each test and deletes it afterwards, so config
     * files never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static RemoteConfig config() {
        // Always the application-scoped instance, so each call sees the state the app's own start
        // left there.
        return RemoteConfig.getInstance(AppHost.application());
    }

    private static void waitForLoad(final RemoteConfig.LOAD_STATE state) {
        // Polls instead of asserting once, because the load completes off the test thread.
        AppHost.waitFor("config " + state, () -> config().loadConfigState == state);
    }

    /** A config file with this JSON on its first line, read by readConfigFromFile. */
    private boolean readConfig(String json) throws IOException {
        File file = folder.newFile();
        try (FileWriter writer = new FileWriter(file)) {
            // The trailing non-JSON line checks that only the first line is parsed, since reading
            // the whole file would include text that is not JSON.
            writer.write(json + "\nignored second line");
        }
        // Hands back readConfigFromFile's result so callers can assert both success and the fields
        // it set.
        return config().readConfigFromFile(file.getPath());
    }

    @Test
    public void theStartLoadsAndParsesTheConfig() {
        AppHost.start();
        waitForLoad(RemoteConfig.LOAD_STATE.SUCCESS);
        RemoteConfig config = config();
        assertTrue(config.bAds);
        // These are the values the server serves by default, for example an interstitial interval
        // of 2 and an ads interval of 60.
        assertEquals("admob", config.getInterestialName());
        assertEquals("interstitial-admob-1", config.getInterestialIds());
        assertEquals(2, config.interestial_interval);
        assertEquals("admob", config.getAdsSource());
        assertEquals("banner-admob-1", config.getAdsId());
        // The upper-case ADMOB still finds the admob banner id, so the network name is matched
        // without regard to case.
        assertEquals("banner-admob-1", config.getBannerId("ADMOB"));
        assertEquals("market://details?id=com.synerex.sovi", config.market);
        assertEquals("https://fb.me/livemap-example", config.inviteFacebookAppLink);
        assertEquals("http://livemap-api.example/images/preview.png", config.inviteFacebookPreviewImage);
        assertEquals(60, config.ads_interval);
        // the message dialog waits for the fifth start
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFailedLoadIsRetriedOnTheNextTimeTick() throws Exception {
        ReplacementServer server = AppHost.startServer();
        // With the server down, the first load must end in FAIL rather than stay pending.
        server.setDown(true);
        AppHost.launch();
        waitForLoad(RemoteConfig.LOAD_STATE.FAIL);

        server.setDown(false);
        // A TIME_TICK broadcast triggers the retry; the test sends it itself instead of waiting
        // for the system clock.
        AppHost.application().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        waitForLoad(RemoteConfig.LOAD_STATE.SUCCESS);
        assertTrue(config().bAds);
    }

    @Test
    public void anEmptyOrUnparsableConfigFailsAndAFileIsReadByItsFirstLine() throws Exception {
        ReplacementServer server = AppHost.startServer();
        AppHost.launch();
        server.setRemoteConfig(200, "");
        // An empty body with status 200 still fails, so a good status alone does not count as a
        // load.
        assertFalse(config().loadRemoteConfigFromInternet());
        server.setRemoteConfig(200, "<html>not json</html>");
        // An HTML body cannot be parsed as JSON, so the call returns false.
        assertFalse(config().loadRemoteConfigFromInternet());

        // The JSON on the file's first line sets market and the interval, which are then read back
        // from the same shared instance.
        assertTrue(readConfig("{\"market\": \"market://from-file\", \"interestial_interval\": 4}"));
        assertEquals("market://from-file", config().market);
        assertEquals(4, config().interestial_interval);
        // A path that does not exist gives false rather than an exception.
        assertFalse(config().readConfigFromFile(new File(folder.getRoot(), "missing").getPath()));
    }

    @Test
    public void theAdsValueMapsToOnOffAndAnOption() throws Exception {
        AppHost.launch();
        // Each row is the ads value, the expected bAds (1 for true) and the expected optionAds: 0
        // is off; 1 to 3 are on with option one less (3 gives 2); the out-of-range 7 is still on
        // with option 0.
        int[][] cases = {{0, 0, 0}, {1, 1, 0}, {2, 1, 1}, {3, 1, 2}, {7, 1, 0}};
        for (int[] c : cases) {
            // Every row reads a new file into the same shared instance before its asserts.
            readConfig("{\"ads\": " + c[0] + "}");
            assertEquals("ads " + c[0], c[1] == 1, config().bAds);
            assertEquals("ads " + c[0], c[2], config().optionAds);
        }
    }

    @Test
    public void interstitialNamesAndIdsRotateTogetherAndAreLookedUpByName() throws Exception {
        AppHost.launch();
        // The double space in the names still yields exactly two names, and names pair with ids by
        // position.
        readConfig("{\"interestial_names\": \"admob  other\", \"interestial_ids\": \"id-1 id-2\"}");
        RemoteConfig config = config();
        config.interestial_count = 0;
        assertEquals("admob", config.getInterestialName());
        assertEquals("id-1", config.getInterestialIds());
        // Count 3 selects the second pair, as 3 mod 2 = 1 would with two entries, while count 0
        // gave the first.
        config.interestial_count = 3;
        assertEquals("other", config.getInterestialName());
        assertEquals("id-2", config.getInterestialIds());
        // Name checks ignore case, so ADMOB matches admob, while an unknown network needs no
        // interstitial.
        assertTrue(config.checkNeedInterestial("ADMOB"));
        assertFalse(config.checkNeedInterestial("unknown"));
        assertEquals("id-2", config.getInterestialId("Other"));
        // An unknown name gives an empty id rather than null.
        assertEquals("", config.getInterestialId("unknown"));
    }

    @Test
    public void viewerCountsFallIntoTheirColourBands() {
        AppHost.launch();
        // Each band boundary is pinned on both sides: 0 and 99 share the first colour, 100 and 999
        // the second, and 1000 starts the third.
        assertEquals(Color.parseColor("#DD0084FF"), config().getColor(0));
        assertEquals(Color.parseColor("#DD0084FF"), config().getColor(99));
        assertEquals(Color.parseColor("#DDFF7E29"), config().getColor(100));
        assertEquals(Color.parseColor("#DDFF7E29"), config().getColor(999));
        assertEquals(Color.parseColor("#DDFA3C4C"), config().getColor(1000));
    }

    /** Another load of the config for the activity, as the app's next start would do. */
    private static void loadAgain(MainActivity activity) {
        // create gives a fresh instance, and onCreate hands it the activity before
        // getConfigFriendLocator, so a message can be shown on that activity as soon as it loads.
        final RemoteConfig config = RemoteConfig.create(AppHost.application());
        config.onCreate(activity);
        config.getConfigFriendLocator();
        waitForLoad(RemoteConfig.LOAD_STATE.SUCCESS);
    }

    @Test
    public void theMessageShowsFromTheFifthStartWhenNewAndEveryFifthTimeOnceSeen() throws Exception {
        Preference preference = Preference.getInstance(AppHost.application());
        // OPEN_COUNT is preset to 5 so this start counts as the fifth, when a new message first
        // appears.
        preference.editor.putInt(Preference.OPEN_COUNT, 5).commit();
        MainActivity activity = AppHost.start().get();
        waitForLoad(RemoteConfig.LOAD_STATE.SUCCESS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome", shadowOf(dialog).getTitle().toString());
        // The positive button opens the message's link; idling lets the started activity be
        // recorded before it is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("http://livemap-api.example/news", shadowOf(AppHost.application()).getNextStartedActivity().getDataString());

        // the same message once seen: skipped (and counted) until its fifth time
        preference.editor.putInt(Preference.REMOTE_CONFIG_MESSAGE_SHOW_COUNT, 1).commit();
        // Clears the last dialog so the null check below sees only what this load shows.
        ShadowAlertDialog.reset();
        loadAgain(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A seen message at count 1 is skipped, and the count rises to 2.
        assertEquals(2, preference.setup.getInt(Preference.REMOTE_CONFIG_MESSAGE_SHOW_COUNT, 0));
        // At count 5 the seen message shows again.
        preference.editor.putInt(Preference.REMOTE_CONFIG_MESSAGE_SHOW_COUNT, 5).commit();
        loadAgain(activity);
        assertEquals("Welcome", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // loaded before an activity attached: shown once one does
        preference.editor.putInt(Preference.REMOTE_CONFIG_MESSAGE_SHOW_COUNT, 10).commit();
        ShadowAlertDialog.reset();
        // No activity is attached before this load, so the dialog is held back until onCreate
        // supplies one.
        RemoteConfig early = RemoteConfig.create(AppHost.application());
        early.getConfigFriendLocator();
        waitForLoad(RemoteConfig.LOAD_STATE.SUCCESS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        early.onCreate(activity);
        assertEquals("Welcome", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}

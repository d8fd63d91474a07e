/*
 * Checks that an interstitial is shown when MainActivity comes back after a flagged exit from the
 * player, using InterstitialAd.shownAdUnitIds as the record of what was displayed. Each check
 * makes two player trips, since PlayActivity flags every second exit. Each test waits for the
 * remote config first, because the ad unit ids and the ads switch come from it.
 */
package com.synerex.manager.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brarolia.livemap.AppHost;
import com.brarolia.livemap.MainActivity;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.play.PlayActivity;
import com.google.android.gms.ads.InterstitialAd;
import com.synerex.manager.RemoteConfig;
import com.synerex.sovi.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    @Before
    public void clearTheAdNetwork() {
        // shownAdUnitIds and adCount are static and survive between tests, so both are reset;
        // adCount 1 makes the second trip in watchTwoStreams the flagged one.
        InterstitialAd.shownAdUnitIds.clear();
        PlayActivity.adCount = 1;
    }

    /** Two trips from MainActivity into the player and back, as a user makes them. */
    private static void watchTwoStreams(ActivityController<MainActivity> main) {
        Stream stream = new Stream();
        stream.videoID = "1002";
        Intent intent = new Intent(AppHost.application(), PlayActivity.class)
                .putExtra("StreamList", new JSONArray().put(stream.convertToJSON()).toString());
        for (int i = 0; i < 2; i++) {
            // Pausing and resuming MainActivity around each trip mirrors it going behind the
            // player and coming back; the resume is where a flagged ad is expected, and idling
            // runs any queued work.
            main.pause();
            Robolectric.buildActivity(PlayActivity.class, intent).setup().get()
                    .findViewById(R.id.play_activity_btn_back).performClick();
            main.resume();
            AppHost.idle();
        }
    }

    private static void waitForConfig() {
        AppHost.waitFor("config", () -> RemoteConfig.getInstance(AppHost.application()).loadConfigState == RemoteConfig.LOAD_STATE.SUCCESS);
    }

    @Test
    public void aFlaggedReturnShowsThePreparedInterstitialThenTheNextIsPrepared() {
        ActivityController<MainActivity> main = AppHost.start();
        waitForConfig();

        watchTwoStreams(main);
        // The first pair of trips shows exactly one interstitial, with the first id.
        assertEquals(Collections.singletonList("interstitial-admob-1"), InterstitialAd.shownAdUnitIds);
        // interestial_count has advanced to 1, which selects the next id for the following
        // interstitial.
        assertEquals(1, RemoteConfig.getInstance(AppHost.application()).interestial_count);
        watchTwoStreams(main);
        // The second pair shows the second id, which was prepared after the first ad was shown.
        assertEquals(Arrays.asList("interstitial-admob-1", "interstitial-admob-2"), InterstitialAd.shownAdUnitIds);
    }

    @Test
    public void withAdsOffNothingIsShown() {
        ReplacementServer server = AppHost.startServer();
        // Setting ads to 0 before launch means the config loaded at start turns ads off.
        server.setRemoteConfig(200, "{\"ads\": 0}");
        ActivityController<MainActivity> main = AppHost.launch();
        waitForConfig();

        watchTwoStreams(main);
        assertTrue(InterstitialAd.shownAdUnitIds.isEmpty());
    }
}

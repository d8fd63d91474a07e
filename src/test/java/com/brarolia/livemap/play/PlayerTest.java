/*
 * Tests PlayActivity opened the way the stream lists open it: an intent holding a JSON array of
 * streams and a start position. The helpers stream, play and playing are package-level so
 * PlayFragmentTest reuses them. The tests cover stepping through streams with wrap-around in both
 * directions and the fallback from an empty streamUrl to an address found by video id. They also
 * cover full screen, the offline report and error dialog on a playback error, and the interstitial
 * flag raised on every second exit.
 */
package com.brarolia.livemap.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.VideoView;

import com.brarolia.livemap.AppHost;
import com.brarolia.livemap.MainActivity;
import com.brarolia.livemap.data.Stream;
import com.synerex.sovi.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Fills only the four fields these tests read; every other Stream field keeps its default.
     */
    static Stream stream(String videoID, String name, int viewer, String streamUrl) {
        Stream stream = new Stream();
        stream.videoID = videoID;
        stream.name = name;
        stream.viewer = viewer;
        stream.streamUrl = streamUrl;
        return stream;
    }

    /** The intent the lists send, for these streams. */
    static PlayActivity play(int position, Stream... streams) {
        // Each stream goes through its own convertToJSON, so the StreamList extra holds exactly
        // what the activity parses back; Position is the index to start at.
        JSONArray list = new JSONArray();
        for (Stream stream : streams) {
            list.put(stream.convertToJSON());
        }
        Intent intent = new Intent(AppHost.application(), PlayActivity.class)
                .putExtra("StreamList", list.toString()).putExtra("Position", position);
        // setup runs the activity through create, start and resume, so its views and first stream
        // are ready when this returns.
        return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    static Callable<Boolean> playing(final VideoView video, final String url) {
        // Returned as a Callable so AppHost.waitFor can poll it until the shadow's URI string
        // equals the expected address.
        return () -> url.equals(shadowOf(video).getVideoURIString());
    }

    @Test
    public void playsEachStreamFromItsUrlOrItsPlaylistAndWrapsAround() {
        AppHost.start();
        PlayActivity player = play(0,
                stream("1002", "Louvre walk", 12, "http://media.livemap-api.example/live/1002.mp4"),
                stream("1001", "Morning coffee in Paris", 150, ""),
                stream("2002", "Boston harbor", 45, ""));
        VideoView video = (VideoView) player.findViewById(R.id.play_activity_video_view);
        assertEquals("Louvre walk", AppHost.textOf(player, R.id.play_activity_tv_name));
        assertEquals("12", AppHost.textOf(player, R.id.play_activity_tv_viewer));
        assertEquals("1002", AppHost.textOf(player, R.id.play_activity_tv_video_id));
        // The first stream has its own streamUrl, so it plays at once with no wait.
        assertEquals("http://media.livemap-api.example/live/1002.mp4", shadowOf(video).getVideoURIString());

        player.nextStream();
        assertEquals("Morning coffee in Paris", AppHost.textOf(player, R.id.play_activity_tv_name));
        // The name updates immediately, but this stream's streamUrl is empty, so its address comes
        // later and has to be waited for.
        AppHost.waitFor("playlist", playing(video, "http://media.livemap-api.example/live/1001.mp4"));

        player.prevStream();
        // Two steps back from index 1: first to 0, then wrapping to the last index, 2, stream
        // 2002.
        player.prevStream();
        assertEquals("2002", player.getCurrentStream().videoID);
        AppHost.waitFor("wrapped", playing(video, "http://media.livemap-api.example/live/2002.mp4"));
        player.nextStream();
        // Next from the last index wraps to index 0, stream 1002.
        assertEquals("1002", player.getCurrentStream().videoID);

        player.findViewById(R.id.play_activity_btn_full_screen).performClick();
        // The full-screen button asks for landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void aPlaybackErrorReportsTheStreamOfflineAndShowsTheErrorDialog() {
        // The server is started before launch so the report request reaches it and shows up in
        // server.requests().
        final ReplacementServer server = AppHost.startServer();
        AppHost.launch();
        PlayActivity player = play(0, stream("1002", "Louvre walk", 12, "http://media.livemap-api.example/live/1002.mp4"));
        VideoView video = (VideoView) player.findViewById(R.id.play_activity_video_view);

        // Fires the VideoView's error listener directly, with a null player, what 1 and extra 0.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        // Runs the queued main-thread work so the error dialog exists before its title is read.
        AppHost.idle();
        assertEquals("Error", AppHost.textOf(player, R.id.alertTitle));
        AppHost.waitFor("report", () -> server.requests().contains("/fblive/reportstream.php?videoID=1002&status=offline"));
    }

    @Test
    public void everySecondExitFlagsAnInterstitial() {
        MainActivity main = AppHost.start().get();
        // adCount is static and outlives each activity; starting it at 1 makes the first exit
        // raise no flag and the second raise it.
        PlayActivity.adCount = 1;
        Stream stream = stream("1002", "Louvre walk", 12, "http://media.livemap-api.example/live/1002.mp4");

        PlayActivity first = play(0, stream);
        first.onBackPressed();
        assertTrue(first.isFinishing());
        // The first exit, through onBackPressed, finishes the player without flagging an ad.
        assertFalse(main.needShowAds);

        // The second exit uses the on-screen back button; the flag is read on MainActivity, where
        // the ad would be shown.
        play(0, stream).findViewById(R.id.play_activity_btn_back).performClick();
        assertTrue(main.needShowAds);
    }
}

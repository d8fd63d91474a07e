/*
 * Drives a PlayFragment hosted in MainActivity through one viewing session. The fragment gets its
 * Stream before it is attached. The test then checks the name and viewer labels, the video address
 * found from the stream's id, pause and play, rotation, the Facebook video page and logout. Order
 * matters: the sign-in account is prepared first so the view-on-Facebook click can complete its
 * sign-in, and logout comes last because it needs that signed-in state.
 */
package com.brarolia.livemap.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.brarolia.livemap.AppHost;
import com.brarolia.livemap.MainActivity;
import com.brarolia.livemap.data.Stream;
import com.facebook.login.LoginManager;
import com.synerex.sovi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayFragmentTest {

    @Test
    public void showsItsStreamPlaysPausesRotatesOpensItOnFacebookAndLogsOut() throws Exception {
        // Starts signed out so the Facebook button has to go through sign-in, then sets the
        // account (id 10001, name Ada) that sign-in will use, with an empty array as the second
        // argument.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().setAccountToSignIn(new JSONObject().put("id", "10001").put("name", "Ada"), new JSONArray());
        MainActivity activity = AppHost.start().get();
        PlayFragment fragment = new PlayFragment();
        // The empty streamUrl leaves the fragment to find the playable address by video id, which
        // is why the address is waited for below rather than asserted at once.
        fragment.stream = PlayerTest.stream("1001", "Morning coffee in Paris", 150, "");
        // commitNow attaches the fragment synchronously, so its views exist for the label checks
        // right after.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_activity_top, fragment).commitNow();
        assertEquals("Morning coffee in Paris", AppHost.textOf(activity, R.id.play_fragment_tv_name));
        // The viewer count 150 is shown as its plain decimal text.
        assertEquals("150", AppHost.textOf(activity, R.id.play_fragment_tv_viewer));

        VideoView video = (VideoView) activity.findViewById(R.id.play_fragment_video_view);
        // Polls until the VideoView's URI equals the address for id 1001, since that lookup
        // completes after the fragment is shown.
        AppHost.waitFor("playlist", PlayerTest.playing(video, "http://media.livemap-api.example/live/1001.mp4"));
        activity.findViewById(R.id.play_fragment_btn_pause).performClick();
        // Pause leaves the video in the STOP state and brings up the play button, which the next
        // click uses to restart it.
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_fragment_btn_play).getVisibility());
        activity.findViewById(R.id.play_fragment_btn_play).performClick();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        activity.findViewById(R.id.play_fragment_btn_rotate).performClick();
        // One rotate click turns the view by 90 degrees; the delta of 0 demands an exact float.
        assertEquals(90f, video.getRotation(), 0);

        // without a token, viewing on Facebook signs in first, then opens the video's page
        activity.findViewById(R.id.play_fragment_btn_view_on_facebook).performClick();
        // Waits because sign-in runs first; the started activity's data must be the video page
        // built from the id 1001.
        AppHost.waitFor("the video page", () -> {
            Intent next = shadowOf(AppHost.application()).peekNextStartedActivity();
            return next != null && "https://www.facebook.com/video.php?v=1001".equals(next.getDataString());
        });

        // its Logout signs out and offers Login again
        activity.findViewById(R.id.play_fragment_btn_logout_facebook).performClick();
        AppHost.waitFor("logout", () -> activity.findViewById(R.id.play_fragment_btn_login_facebook).getVisibility() == View.VISIBLE);
    }
}

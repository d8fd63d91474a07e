/*
 * Tests following and unfollowing streams through the EventBroadcast delegate. It checks that the
 * shared Profile favourites, the DBHandler table and a FavoriteFragment's adapter and empty view
 * stay in step. The first test attaches the fragment by hand and also covers DBHandler updates and
 * the reload done by Profile.create. The second test raises the same events from PopupStream's
 * follow and unfollow buttons. Each event gets a fresh id from Global.makeNewEventId, and
 * AppHost.idle runs the queued main-thread work before anything is asserted.
 */
package com.brarolia.livemap.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brarolia.livemap.AppHost;
import com.brarolia.livemap.MainActivity;
import com.brarolia.livemap.PopupStream;
import com.brarolia.livemap.data.Profile;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.database.DBHandler;
import com.brarolia.livemap.utils.EventBroadcast;
import com.synerex.manager.Global;
import com.synerex.sovi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Sets only the id, the name and a fixed viewer count; every other Stream field keeps its
     * default.
     */
    private static Stream stream(String videoID, String name) {
        Stream stream = new Stream();
        stream.videoID = videoID;
        stream.name = name;
        stream.viewer = 42;
        return stream;
    }

    private static void follow(Stream stream) {
        // Raises the follow event directly on the delegate, the same way any other part of the app
        // would, then idles so that listeners run before the caller asserts.
        EventBroadcast.getInstance(AppHost.application()).delegate.onFollowStream(Global.getInstance(AppHost.application()).makeNewEventId(), stream);
        AppHost.idle();
    }

    private static void unfollow(Stream stream) {
        EventBroadcast.getInstance(AppHost.application()).delegate.onUnFollowStream(Global.getInstance(AppHost.application()).makeNewEventId(), stream);
        AppHost.idle();
    }

    @Test
    public void followStoresTheStreamUnfollowRemovesItAndTheListFollows() {
        MainActivity activity = AppHost.start().get();
        FavoriteFragment fragment = new FavoriteFragment();
        // commitNow attaches the fragment at once, so its views can be found on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_activity_top, fragment).commitNow();
        View empty = activity.findViewById(R.id.favourite_fragment_empty);
        Profile profile = Profile.getInstance(AppHost.application());
        DBHandler db = DBHandler.getInstance(AppHost.application());

        Stream paris = stream("1001", "Morning coffee in Paris");
        follow(paris);
        // A second follow of the same stream still leaves one entry, both in memory and in the
        // database.
        follow(paris);
        assertEquals(1, profile.favourites.size());
        assertEquals(1, db.getFavouriteCount());
        assertEquals("Morning coffee in Paris", db.getFavourites("1001").name);
        assertEquals(1, fragment.adapter.streams.size());
        assertEquals(View.GONE, empty.getVisibility());

        paris.name = "Paris at noon";
        // updateFavourite returns the number of rows it changed: 1 for the stored id "1001", and 0
        // for the unknown "9999" below, which adds no row.
        assertEquals(1, db.updateFavourite(paris));
        assertEquals("Paris at noon", db.getAllFavourite().get(0).name);
        assertEquals(0, db.updateFavourite(stream("9999", "unknown")));

        // favourites load at the next start
        assertTrue(Profile.create(AppHost.application()).favourites.contains(paris));

        // Unfollowing clears all three stores, and the fragment shows its empty view again.
        unfollow(paris);
        assertFalse(Profile.getInstance(AppHost.application()).favourites.contains(paris));
        assertEquals(0, db.getFavouriteCount());
        assertNull(db.getFavourites("1001"));
        assertEquals(0, fragment.adapter.streams.size());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void thePopupOffersFollowOrUnfollowByMembershipAndSendsThem() {
        MainActivity activity = AppHost.start().get();
        Stream tokyo = stream("3001", "Tokyo crossing");

        // Each PopupStream picks its buttons from membership when it is built, so a new popup is
        // made after following to see the switch.
        View popup = new PopupStream(activity, tokyo).popupWindow.getContentView();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.popup_stream_follow).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.popup_stream_unfollow).getVisibility());
        popup.findViewById(R.id.popup_stream_btn_follow).performClick();
        AppHost.idle();
        assertTrue(Profile.getInstance(AppHost.application()).favourites.contains(tokyo));

        // Now that the stream is a favourite, the follow button is hidden and unfollow is offered.
        popup = new PopupStream(activity, tokyo).popupWindow.getContentView();
        assertEquals(View.GONE, popup.findViewById(R.id.popup_stream_follow).getVisibility());
        popup.findViewById(R.id.popup_stream_btn_unfollow).performClick();
        AppHost.idle();
        assertFalse(Profile.getInstance(AppHost.application()).favourites.contains(tokyo));
    }
}

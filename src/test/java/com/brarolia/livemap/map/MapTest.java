/*
 * Checks the map tab against the streams served at startup. It covers the four markers left after
 * clustering, marker icon colours by viewer band, the cluster bottom sheet and its hand-off to
 * PlayActivity, and the refresh button both online and offline. Markers are picked by nearest
 * position and icons are checked by sampling pixels, which needs native graphics mode so the
 * bitmaps hold real pixels. waitFor polls while background loads finish, and idle drains the main
 * looper.
 */
package com.brarolia.livemap.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.brarolia.livemap.AppHost;
import com.brarolia.livemap.MainActivity;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.home.ChosenAdapter;
import com.brarolia.livemap.home.HomeFragment;
import com.brarolia.livemap.play.PlayActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.synerex.manager.widget.CustomDialogFragment;
import com.synerex.sovi.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

    /** The marker nearest to the point. */
    static Marker markerAt(GoogleMap map, double lat, double lon) {
        // Returns null when the map has no markers; on a tie the earlier marker is kept, because
        // the comparison is strict.
        Marker nearest = null;
        for (Marker marker : map.getMarkers()) {
            if (nearest == null || distance(marker.getPosition(), lat, lon) < distance(nearest.getPosition(), lat, lon)) {
                nearest = marker;
            }
        }
        return nearest;
    }

    private static double distance(LatLng position, double lat, double lon) {
        // Straight-line distance in degrees, not great-circle distance; this is enough to tell
        // apart markers that lie continents apart.
        return Math.hypot(position.latitude - lat, position.longitude - lon);
    }

    /** The colour in the middle of a marker's icon, up to the rounding of its translucency. */
    static void assertIconColour(String expected, Marker marker) {
        Bitmap icon = marker.getIcon().getBitmap();
        // Samples the centre pixel, where the band colour is drawn.
        int pixel = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        int colour = Color.parseColor(expected);
        // Alpha must match exactly, but each colour channel may be off by 1, because drawing a
        // translucent colour can round it.
        assertEquals(Color.alpha(colour), Color.alpha(pixel));
        assertEquals(Color.red(colour), Color.red(pixel), 1);
        assertEquals(Color.green(colour), Color.green(pixel), 1);
        assertEquals(Color.blue(colour), Color.blue(pixel), 1);
    }

    @Test
    public void streamsShowAsClusteredMarkersColouredByViewers() {
        MainActivity activity = AppHost.start().get();
        final GoogleMap map = AppHost.map(activity);
        // Two clusters plus Tokyo and Sydney on their own give four markers.
        AppHost.waitFor("markers", () -> map.getMarkers().size() == 4);

        // Europe (4 streams) and the US east coast (2) are clusters at the start zoom; Tokyo and
        // Sydney stand alone, coloured by their viewer band
        assertIconColour("#DDFF7E29", markerAt(map, -33.8688, 151.2093));
        assertIconColour("#DDFA3C4C", markerAt(map, 35.6762, 139.6503));
    }

    @Test
    public void tappingAClusterListsItsStreamsAndARowOpensThePlayer() throws Exception {
        MainActivity activity = AppHost.start().get();
        final GoogleMap map = AppHost.map(activity);
        AppHost.waitFor("markers", () -> map.getMarkers().size() == 4);

        // The point nearest Paris picks the Europe cluster marker, whose click opens the bottom
        // sheet.
        map.clickMarker(markerAt(map, 48.8566, 2.3522));
        HomeFragment home = AppHost.home(activity);
        assertTrue(home.getBottomSheetLayout().isSheetShowing());
        UltimateRecyclerView list = (UltimateRecyclerView) home.getBottomSheetLayout().findViewById(R.id.home_chosen_bottom_sheet_cluster_recycler_view);
        final ChosenAdapter adapter = (ChosenAdapter) list.mRecyclerView.getAdapter();
        // the rows are added and sorted off the main thread, then redrawn on it
        final boolean[] redrawn = {false};
        // The observer is registered before the wait, so the change notification sent after the
        // off-thread sort is caught rather than missed.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        AppHost.waitFor("rows", () -> redrawn[0]);
        // All four European streams are listed.
        assertEquals(4, adapter.getAdapterItemCount());
        // most viewers first; the Brussels row came without picture and got its detail
        List<Stream> rows = adapter.getObjects();
        assertEquals("1003", rows.get(0).videoID);
        assertEquals("1002", rows.get(3).videoID);
        // The detail fetch fills in a picture and a description for the row that came without a
        // picture.
        AppHost.waitFor("detail", () -> rows.get(0).profilePicture.endsWith("profile.png"));
        assertEquals("Christmas market stalls", rows.get(0).description);

        // Clicking position 1 rather than 0 shows that the Position extra follows the clicked row.
        RecyclerView.ViewHolder second = list.mRecyclerView.findViewHolderForAdapterPosition(1);
        second.itemView.findViewById(R.id.home_chosen_item_content).performClick();
        Intent intent = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        // The whole list is passed as JSON, and Position is an index into it.
        JSONArray sent = new JSONArray(intent.getStringExtra("StreamList"));
        assertEquals(4, sent.length());
        assertEquals(rows.get(1).videoID, sent.getJSONObject(intent.getIntExtra("Position", -1)).getString("videoID"));
        AppHost.idle();
        // Starting the player also closes the sheet.
        assertTrue(!home.getBottomSheetLayout().isSheetShowing());
    }

    @Test
    public void refreshFetchesAgainOrAsksForInternetWhenOffline() {
        ReplacementServer server = AppHost.startServer();
        ActivityController<MainActivity> main = AppHost.launch();
        MainActivity activity = main.get();
        final GoogleMap map = AppHost.map(activity);
        AppHost.waitFor("markers", () -> map.getMarkers().size() == 4);

        activity.findViewById(R.id.map_fragment_btn_refresh).performClick();
        // The path's last occurrence coming after its first means the refresh made at least a
        // second fetch.
        AppHost.waitFor("refetch", () -> server.requests().lastIndexOf("/fblive/getallstreams.php")
                > server.requests().indexOf("/fblive/getallstreams.php"));

        AppHost.setOffline();
        activity.findViewById(R.id.map_fragment_btn_refresh).performClick();
        AppHost.idle();
        // Offline, the refresh shows the no-internet dialog instead of fetching.
        assertEquals("No Internet Connection!", AppHost.textOf(activity, R.id.alertTitle));

        // asked again, or with the screen recreated: still the one dialog, with its texts
        activity.findViewById(R.id.map_fragment_btn_refresh).performClick();
        AppHost.idle();
        // A second offline click does not stack another dialog.
        assertEquals(1, dialogs(activity));
        // After recreation the restored dialog is still the only one, and it keeps its title.
        activity = main.recreate().get();
        AppHost.idle();
        assertEquals(1, dialogs(activity));
        assertEquals("No Internet Connection!", AppHost.textOf(activity, R.id.alertTitle));
    }

    /**
     * Counts CustomDialogFragment children of the home fragment's child manager, which is where
     * the no-internet dialog is added.
     */
    private static int dialogs(MainActivity activity) {
        int count = 0;
        for (Fragment fragment : AppHost.home(activity).getChildFragmentManager().getFragments()) {
            count += fragment instanceof CustomDialogFragment ? 1 : 0;
        }
        return count;
    }
}

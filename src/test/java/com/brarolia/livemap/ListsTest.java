/*
 * Tests of the top-viewers, hot and search tabs against the replacement server. Each test starts
 * the server and the app, selects a tab through AppHost, and waits for the adapter rows or the
 * server's request log to reach a state. It then checks order, paging, refresh, empty and error
 * handling, and the PlayActivity intent built from a tapped row. Expected ids and counts come from
 * the server's data as shipped.
 */
package com.brarolia.livemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.hot.HotAdapter;
import com.brarolia.livemap.play.PlayActivity;
import com.brarolia.livemap.top.TopAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter;
import com.synerex.sovi.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Turns rows into their videoIDs in list order, for order checks.
     */
    private static List<String> ids(List<Stream> streams) {
        List<String> ids = new ArrayList<>();
        for (Stream stream : streams) {
            ids.add(stream.videoID);
        }
        return ids;
    }

    private static UltimateRecyclerView list(MainActivity activity, int id) {
        return (UltimateRecyclerView) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private static List<Stream> rows(UltimateRecyclerView list) {
        // The adapter's objects are the Stream rows it shows, in display order.
        return ((easyRegularAdapter<Stream, ?>) list.mRecyclerView.getAdapter()).getObjects();
    }

    @Test
    public void topViewersLoadsOnSelectPagesFromItsSizeAndRefreshReplaces() throws Exception {
        // Started separately so the test keeps the server and can read its request log.
        ReplacementServer server = AppHost.startServer();
        MainActivity activity = AppHost.launch().get();
        AppHost.selectTab(activity, 1);
        final UltimateRecyclerView list = list(activity, R.id.top_viewers_fragment_recycler_view);
        // The shipped data has 8 streams, under the page size of 20, so one page holds them all.
        AppHost.waitFor("top viewers", () -> rows(list).size() == 8);
        assertEquals("2001", rows(list).get(0).videoID);
        assertTrue(server.requests().contains("/fblive/gettopviews.php?start=0&count=20"));

        AppHost.scrollToEnd(list);
        // The next page starts at the current row count, 8, not at the page size of 20.
        AppHost.waitFor("next page", () -> server.requests().contains("/fblive/gettopviews.php?start=8&count=20"));
        AppHost.pullToRefresh(list);
        // A start=0 request later than the first one, plus a stopped spinner, marks the refresh as
        // done.
        AppHost.waitFor("refresh", () -> server.requests().lastIndexOf("/fblive/gettopviews.php?start=0&count=20")
                > server.requests().indexOf("/fblive/gettopviews.php?start=0&count=20") && !list.mSwipeRefreshLayout.isRefreshing());
        // Still 8 rows: the refresh replaced the list instead of appending to it.
        assertEquals(8, rows(list).size());

        // Tapping the third row's content opens the player at that row's position.
        list.mRecyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.top_viewers_item_content).performClick();
        Intent intent = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("Position", -1));
        // The whole list goes to the player as JSON, not just the tapped stream.
        assertEquals(8, new JSONArray(intent.getStringExtra("StreamList")).length());
    }

    @Test
    public void topViewersShowsTheEmptyViewAndAnErrorToast() throws Exception {
        ReplacementServer server = AppHost.startServer();
        MainActivity activity = AppHost.launch().get();
        // Emptied before the tab is selected, so the tab's first load gets no streams.
        server.setStreams("[]");
        AppHost.selectTab(activity, 1);
        final View empty = activity.findViewById(R.id.top_viewers_fragment_empty);
        AppHost.waitFor("empty view", () -> empty.getVisibility() == View.VISIBLE);

        // With the server down the refresh fails, and the toast reads Error.
        server.setDown(true);
        AppHost.pullToRefresh(list(activity, R.id.top_viewers_fragment_recycler_view));
        AppHost.waitFor("error toast", () -> "Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void hotListsTheHotStreamsMostViewersFirst() {
        MainActivity activity = AppHost.start().get();
        AppHost.selectTab(activity, 2);
        final UltimateRecyclerView list = list(activity, R.id.hot_fragment_recycler_view);
        // Four of the shipped streams are hot.
        AppHost.waitFor("hot", () -> rows(list).size() == 4);
        // The expected order follows viewer counts, not ids.
        assertEquals(Arrays.asList("2001", "1003", "3001", "1001"), ids(rows(list)));
    }

    @Test
    public void hotShowsAnErrorToastWhenTheServerFails() throws Exception {
        ReplacementServer server = AppHost.startServer();
        MainActivity activity = AppHost.launch().get();
        server.setDown(true);
        AppHost.selectTab(activity, 2);
        AppHost.waitFor("error toast", () -> "Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchListsTheNewestKeywordsStreamsPlaysATappedOneAndClears() throws Exception {
        ReplacementServer server = AppHost.startServer();
        MainActivity activity = AppHost.launch().get();
        AppHost.selectTab(activity, 3);
        EditText search = (EditText) activity.findViewById(R.id.search_fragment_edt_search);
        // Two quick edits: the first keyword is replaced before its search goes out.
        search.setText("liv");
        search.setText("live");
        final UltimateRecyclerView list = list(activity, R.id.search_fragment_recycler_view);
        // Three shipped streams match the keyword.
        AppHost.waitFor("search", () -> rows(list).size() == 3);
        assertEquals(Arrays.asList("1001", "2001", "3001"), ids(rows(list)));
        // only the newest keyword reached the server
        assertTrue(server.requests().contains("/fblive/searchstreams.php?keyword=live"));
        assertTrue(!server.requests().contains("/fblive/searchstreams.php?keyword=liv"));

        // Taps the second row, index 1.
        list.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.search_item_content).performClick();
        Intent intent = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("Position", -1));
        JSONArray sent = new JSONArray(intent.getStringExtra("StreamList"));
        assertEquals(3, sent.length());
        // The tapped stream is at index 1 in the sent list too, so Position indexes into it.
        assertEquals("2001", sent.getJSONObject(1).getString("videoID"));

        // Clearing the text empties the list once posted work runs, without waiting for the
        // server.
        search.setText("");
        AppHost.idle();
        assertEquals(0, rows(list).size());

        // text cleared before its search went out: the search is dropped
        search.setText("liv");
        search.setText("");
        // A real 4-second wait followed by idling gives any pending search time to be sent and
        // posted back before the checks.
        Thread.sleep(4000);
        AppHost.idle();
        assertEquals(0, rows(list).size());
        assertTrue(!server.requests().contains("/fblive/searchstreams.php?keyword=liv"));
    }
}

/*
 * Runs the home screen: a pager of tab pages with custom tab views, plus a bottom sheet that
 * public methods fill and show. onCreateView inflates the layout, binds the views, registers the
 * event receiver and focus entry that onDestroy removes, and installs a tab listener that both
 * moves the pager and recolors the tabs. onViewCreated then checks the network and may add a
 * dialog to the child container main_fragment_dialog, which showSettingFragment also uses.
 * onClusterInfoWindowClick lists a group of streams in the sheet, and a row tap passes that group
 * to showPlayFragment, which starts PlayActivity.
 */
package com.brarolia.livemap.home;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.google.android.gms.maps.model.Marker;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.layoutmanagers.ScrollSmoothLineaerLayoutManager;
import com.synerex.manager.FocusManager;
import com.synerex.manager.Utils;
import com.synerex.manager.ads.AdsManager;
import com.synerex.manager.log.Log;
import com.synerex.manager.widget.CustomDialogFragment;
import com.synerex.sovi.R;
import com.brarolia.livemap.AppFragment;
import com.brarolia.livemap.GoogleMapService;
import com.brarolia.livemap.MainActivity;
import com.brarolia.livemap.PopupStream;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.more.AboutFragment;
import com.brarolia.livemap.more.SettingFragment;
import com.brarolia.livemap.play.PlayActivity;
import com.brarolia.livemap.utils.EventBroadcast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HomeFragment extends AppFragment {

    /**
     * Outer log tag; the pager listener below declares its own TAG, which shadows this one inside
     * that listener.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();

    @Bind(R.id.main_fragment_bottom_sheet)
    BottomSheetLayout bottomSheetLayout;

    @Bind(R.id.main_fragment_tabLayout)
    TabLayout tabLayout;
    @Bind(R.id.main_fragment_view_pager)
    ViewPager viewPager;
    /**
     * Created again on each onCreateView. The tab listener reads its topViewerFragment and
     * hotFragment fields and checks each one for null.
     */
    ViewPagerAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View v = inflater.inflate(R.layout.main_fragment, container, false);
        // Must run before any bound field is used below; until then tabLayout, viewPager and
        // bottomSheetLayout are null.
        ButterKnife.bind(this, v);

        // Paired with unregister and removeFromFocusList in onDestroy. receiver is a field that
        // the shown code never reassigns, so register and unregister get the same object.
        EventBroadcast.getInstance(application).register(receiver);
        FocusManager.getInstance(activity).addToFocusList(this);

        // The child fragment manager makes the page fragments children of this fragment, so their
        // lifecycle follows it.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), activity);
        viewPager.setAdapter(adapter);

        // setupWithViewPager creates one tab per adapter page, titled from the adapter. The
        // customizing loop below runs over getTabCount, so it must come after this call.
        tabLayout.setupWithViewPager(viewPager);
        // A transparent indicator line is invisible. Selection shows only through the title color
        // and icon background set below.
        tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);

        // Only logs paging events. Tab colors and page loads are driven by the tab listener
        // installed further down.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Shadows the outer TAG so that pager events are logged under their own tag.
            private static final String TAG = "GroupViewPager";

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called on every scroll frame, so a single swipe produces many log lines.
                Log.get().i(TAG, "onPageScroller: (" + position + ", " + positionOffset + ", " + positionOffsetPixels + ")");

            }

            @Override
            public void onPageSelected(int position) {
                Log.get().i(TAG, "onPageSelected: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.get().i(TAG, "onPageScrollStateChanged: " + state);
            }
        });

        // Read once, after setupWithViewPager has selected the tab matching the pager's current
        // page. The loop uses it to paint only that tab as selected.
        final int selectedIndex = tabLayout.getSelectedTabPosition();
        final int selectColor, unSelectColor;
        // Context.getColor exists only from API 23 (M). Older versions fall back to the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            selectColor = application.getColor(R.color.tab_selected);
            unSelectColor = application.getColor(R.color.tab_unselected);
        } else {
            selectColor = application.getResources().getColor(R.color.tab_selected);
            unSelectColor = application.getResources().getColor(R.color.tab_unselected);
        }

        // Gives each tab its layout, then sets its title color and icon background by comparing
        // its index with selectedIndex. For example, if selectedIndex equals TAB_HOT_INDEX, only
        // the hot tab gets selectColor and tab_hot_selected, and every other tab gets
        // unSelectColor and its unselected drawable.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Java requires the case labels, which are ViewPagerAdapter constants, to be distinct
            // compile-time constants. An index that matches none of them is only logged.
            switch (i) {
                case ViewPagerAdapter.TAB_MAP_INDEX:
                    // setCustomView replaces the tab's default view, so the ids looked up next
                    // must exist in tab_map. A missing id gives null, and that part is skipped by
                    // the null checks.
                    tab.setCustomView(R.layout.tab_map);

                    //map title text color
                    TextView tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_map_title);
                    if (tvTitle != null) {
                        // Only the first state is set here; later changes come from the listener
                        // installed below the loop.
                        if (i == selectedIndex) {
                            tvTitle.setTextColor(selectColor);
                        } else {
                            tvTitle.setTextColor(unSelectColor);
                        }
                    }

                    //map icon bg drawable
                    View icon = tab.getCustomView().findViewById(R.id.tab_map_icon);
                    if (icon != null) {
                        if (i == selectedIndex) {
                            icon.setBackgroundResource(R.drawable.tab_map_selected);
                        } else {
                            icon.setBackgroundResource(R.drawable.tab_map_unselected);
                        }
                    }

                    break;

                // Same steps as the map case, using the top viewers layout, ids and drawables.
                case ViewPagerAdapter.TAB_TOP_VIEWER_INDEX:
                    tab.setCustomView(R.layout.tab_top_viewers);

                    //top viewers title text color
                    tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_top_viewers_title);
                    if (tvTitle != null) {
                        if (i == selectedIndex) {
                            tvTitle.setTextColor(selectColor);
                        } else {
                            tvTitle.setTextColor(unSelectColor);
                        }
                    }

                    //top viewers icon bg drawable
                    icon = tab.getCustomView().findViewById(R.id.tab_top_viewers_icon);
                    if (icon != null) {
                        if (i == selectedIndex) {
                            icon.setBackgroundResource(R.drawable.tab_top_viewers_selected);
                        } else {
                            icon.setBackgroundResource(R.drawable.tab_top_viewers_unselected);
                        }
                    }

                    break;

                case ViewPagerAdapter.TAB_HOT_INDEX:
                    tab.setCustomView(R.layout.tab_hot);

                    //hot title text color
                    tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_hot_title);
                    if (tvTitle != null) {
                        if (i == selectedIndex) {
                            tvTitle.setTextColor(selectColor);
                        } else {
                            tvTitle.setTextColor(unSelectColor);
                        }
                    }

                    //hot icon bg drawable
                    icon = tab.getCustomView().findViewById(R.id.tab_hot_icon);
                    if (icon != null) {
                        if (i == selectedIndex) {
                            icon.setBackgroundResource(R.drawable.tab_hot_selected);
                        } else {
                            icon.setBackgroundResource(R.drawable.tab_hot_unselected);
                        }
                    }

                    break;

                case ViewPagerAdapter.TAB_SEARCH_INDEX:
                    tab.setCustomView(R.layout.tab_search);

                    //search title text color
                    tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_search_title);
                    if (tvTitle != null) {
                        if (i == selectedIndex) {
                            tvTitle.setTextColor(selectColor);
                        } else {
                            tvTitle.setTextColor(unSelectColor);
                        }
                    }

                    //search icon bg drawable
                    icon = tab.getCustomView().findViewById(R.id.tab_search_icon);
                    if (icon != null) {
                        if (i == selectedIndex) {
                            icon.setBackgroundResource(R.drawable.tab_search_selected);
                        } else {
                            icon.setBackgroundResource(R.drawable.tab_search_unselected);
                        }
                    }

                    break;

                case ViewPagerAdapter.TAB_MORE_INDEX:
                    tab.setCustomView(R.layout.tab_more);

                    //more title text color
                    tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_more_title);
                    if (tvTitle != null) {
                        if (i == selectedIndex) {
                            tvTitle.setTextColor(selectColor);
                        } else {
                            tvTitle.setTextColor(unSelectColor);
                        }
                    }

                    //more icon bg drawable
                    icon = tab.getCustomView().findViewById(R.id.tab_more_icon);
                    if (icon != null) {
                        if (i == selectedIndex) {
                            icon.setBackgroundResource(R.drawable.tab_more_selected);
                        } else {
                            icon.setBackgroundResource(R.drawable.tab_more_unselected);
                        }
                    }

                    break;

                case ViewPagerAdapter.TAB_FAVOURITE_INDEX:
                    tab.setCustomView(R.layout.tab_favourites);

                    //favourites title text color
                    tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_favourites_title);
                    if (tvTitle != null) {
                        if (i == selectedIndex) {
                            tvTitle.setTextColor(selectColor);
                        } else {
                            tvTitle.setTextColor(unSelectColor);
                        }
                    }

                    //favourites icon bg drawable
                    icon = tab.getCustomView().findViewById(R.id.tab_favourites_icon);
                    if (icon != null) {
                        if (i == selectedIndex) {
                            icon.setBackgroundResource(R.drawable.tab_favourites_selected);
                        } else {
                            icon.setBackgroundResource(R.drawable.tab_favourites_unselected);
                        }
                    }

                    break;

                // Reached for any index that matches none of the six constants. Such a tab keeps
                // the default view from setupWithViewPager, and the listener below also ignores
                // it.
                default:
                    Log.get().e(TAG, "onViewCreated: unknown tab text");
                    break;
            }
        }

        // setOnTabSelectedListener replaces the listener that setupWithViewPager installed. This
        // code therefore wraps a fresh ViewPagerOnTabSelectedListener and calls it first, so that
        // tapping a tab still moves the pager.
        final TabLayout.ViewPagerOnTabSelectedListener oldListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager switches before any restyling or data request, so the page for this
                // tab becomes current before its fragment is asked to load.
                oldListener.onTabSelected(tab);

                // Only the tab being entered is recolored here. The tab being left is restored by
                // onTabUnselected, which TabLayout also calls on the same change.
                switch (tab.getPosition()) {
                    case ViewPagerAdapter.TAB_MAP_INDEX:
                        //map title text color
                        TextView tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_map_title);
                        if (tvTitle != null) {
                            tvTitle.setTextColor(selectColor);
                        }

                        //map icon bg drawable
                        View icon = tab.getCustomView().findViewById(R.id.tab_map_icon);
                        if (icon != null) {
                            icon.setBackgroundResource(R.drawable.tab_map_selected);
                        }

                        break;

                    case ViewPagerAdapter.TAB_TOP_VIEWER_INDEX:
                        //top viewers title text color
                        tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_top_viewers_title);
                        if (tvTitle != null) {
                            tvTitle.setTextColor(selectColor);
                        }

                        //top viewers icon bg drawable
                        icon = tab.getCustomView().findViewById(R.id.tab_top_viewers_icon);
                        if (icon != null) {
                            icon.setBackgroundResource(R.drawable.tab_top_viewers_selected);
                        }

                        // If the adapter has no top viewers fragment yet, the first fetch is
                        // skipped and only logged. It runs on a later selection of this tab if the
                        // field is set by then.
                        if (adapter.topViewerFragment != null) {
                            adapter.topViewerFragment.firstGetTopViewer();
                        } else {
                            Log.get().e(TAG, "onTabSelected: topViewerFragment null");
                        }

                        break;

                    case ViewPagerAdapter.TAB_HOT_INDEX:
                        //hot title text color
                        tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_hot_title);
                        if (tvTitle != null) {
                            tvTitle.setTextColor(selectColor);
                        }

                        //hot icon bg drawable
                        icon = tab.getCustomView().findViewById(R.id.tab_hot_icon);
                        if (icon != null) {
                            icon.setBackgroundResource(R.drawable.tab_hot_selected);
                        }

                        // Same guard as the top viewers case: a null hotFragment means no fetch
                        // for this selection, only a log line.
                        if (adapter.hotFragment != null) {
                            adapter.hotFragment.firstGetHot();
                        } else {
                            Log.get().e(TAG, "onTabSelected: hotFragment null");
                        }

                        break;

                    // The search, more and favourites tabs only change appearance when selected;
                    // no page method is called for them.
                    case ViewPagerAdapter.TAB_SEARCH_INDEX:
                        //search title text color
                        tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_search_title);
                        if (tvTitle != null) {
                            tvTitle.setTextColor(selectColor);
                        }

                        //search icon bg drawable
                        icon = tab.getCustomView().findViewById(R.id.tab_search_icon);
                        if (icon != null) {
                            icon.setBackgroundResource(R.drawable.tab_search_selected);
                        }

                        break;

                    case ViewPagerAdapter.TAB_MORE_INDEX:
                        //more title text color
                        tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_more_title);
                        if (tvTitle != null) {
                            tvTitle.setTextColor(selectColor);
                        }

                        //more icon bg drawable
                        icon = tab.getCustomView().findViewById(R.id.tab_more_icon);
                        if (icon != null) {
                            icon.setBackgroundResource(R.drawable.tab_more_selected);
                        }

                        break;

                    case ViewPagerAdapter.TAB_FAVOURITE_INDEX:
                        //favourites title text color
                        tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_favourites_title);
                        if (tvTitle != null) {
                            tvTitle.setTextColor(selectColor);
                        }

                        //favourites icon bg drawable
                        icon = tab.getCustomView().findViewById(R.id.tab_favourites_icon);
                        if (icon != null) {
                            icon.setBackgroundResource(R.drawable.tab_favourites_selected);
                        }

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Forwarded first, as in onTabSelected, so the wrapped pager listener sees every
                // event it would have received if it were installed directly.
                oldListener.onTabUnselected(tab);

                // Mirrors onTabSelected with unSelectColor and the unselected drawables. No page
                // method is called when a tab is left.
                switch (tab.getPosition()) {
                    case ViewPagerAdapter.TAB_MAP_INDEX:
                        //map title text color
                        TextView tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_map_title);
                        if (tvTitle != null) {
                            tvTitle.setTextColor(unSelectColor);
                        }

                        //map icon bg drawable
                        View icon = tab.getCustomView().findViewById(R.id.tab_map_icon);
                        if (icon != null) {
                            icon.setBackgroundResource(R.drawable.tab_map_unselected);
                        }

                        break;

                    case ViewPagerAdapter.TAB_TOP_VIEWER_INDEX:
                        tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_top_viewers_title);
                        if (tvTitle != null) {
                            tvTitle.setTextColor(unSelectColor);
                        }

                        //top viewers icon bg drawable
                        icon = tab.getCustomView().findViewById(R.id.tab_top_viewers_icon);
                        if (icon != null) {
                            icon.setBackgroundResource(R.drawable.tab_top_viewers_unselected);
                        }

                        break;

                    case ViewPagerAdapter.TAB_HOT_INDEX:
                        //hot title text color
                        tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_hot_title);
                        if (tvTitle != null) {
                            tvTitle.setTextColor(unSelectColor);
                        }

                        //hot icon bg drawable
                        icon = tab.getCustomView().findViewById(R.id.tab_hot_icon);
                        if (icon != null) {
                            icon.setBackgroundResource(R.drawable.tab_hot_unselected);
                        }

                        break;

                    case ViewPagerAdapter.TAB_SEARCH_INDEX:
                        //search title text color
                        tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_search_title);
                        if (tvTitle != null) {
                            tvTitle.setTextColor(unSelectColor);
                        }

                        //search icon bg drawable
                        icon = tab.getCustomView().findViewById(R.id.tab_search_icon);
                        if (icon != null) {
                            icon.setBackgroundResource(R.drawable.tab_search_unselected);
                        }

                        break;

                    case ViewPagerAdapter.TAB_MORE_INDEX:
                        //more title text color
                        tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_more_title);
                        if (tvTitle != null) {
                            tvTitle.setTextColor(unSelectColor);
                        }

                        //more icon bg drawable
                        icon = tab.getCustomView().findViewById(R.id.tab_more_icon);
                        if (icon != null) {
                            icon.setBackgroundResource(R.drawable.tab_more_unselected);
                        }

                        break;

                    case ViewPagerAdapter.TAB_FAVOURITE_INDEX:
                        tvTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_favourites_title);
                        if (tvTitle != null) {
                            tvTitle.setTextColor(unSelectColor);
                        }

                        //favourites icon bg drawable
                        icon = tab.getCustomView().findViewById(R.id.tab_favourites_icon);
                        if (icon != null) {
                            icon.setBackgroundResource(R.drawable.tab_favourites_unselected);
                        }

                        break;
                }
            }

            // Reselecting the current tab changes nothing. There is no recolor and no reload, and
            // the wrapped listener is not called.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Keeps the content behind a shown sheet undimmed.
        bottomSheetLayout.setShouldDimContentView(false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The network check runs once the view exists, because the dialog goes into
        // main_fragment_dialog through the child fragment manager, whose containers must be inside
        // this fragment's view.
        super.onViewCreated(view, savedInstanceState);
        Log.get().i(TAG, "onViewCreated");

        askOpenInternet();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.get().i(TAG, "onDestroy");

        // Registration happens in onCreateView and removal only here, in onDestroy, so the
        // receiver stays on EventBroadcast's list between onDestroyView and onDestroy.
        EventBroadcast.getInstance(application).unregister(receiver);
        FocusManager.getInstance(activity).removeFromFocusList(this);
    }

    @Override
    public boolean onBackPressed() {
        // A showing sheet consumes the back press by closing. Otherwise the exit dialog is shown
        // when the host is a MainActivity, but false is still returned, which leaves the caller to
        // decide what else back does.
        if (bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
            return true;
        } else if (activity instanceof MainActivity) {
            ((MainActivity) activity).showExitDialog();
        }
        return false;
    }

    /**
     * Every callback is empty. Registering puts this object on EventBroadcast's list, but no event
     * changes the fragment.
     */
    private EventBroadcast.Receiver receiver = new EventBroadcast.Receiver() {

        @Override
        public void onNetworkConnectChange(boolean isConnected) {

        }

        @Override
        public void onGetAllStreams(int localEventId, ArrayList<Stream> streams) {

        }

        @Override
        public void onGetVideoStream(int localEventId, Stream stream, String playlist) {

        }

        @Override
        public void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, long start, int count) {

        }

        @Override
        public void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, int start, int count, double lat, double lng, float delta) {

        }

        @Override
        public void onGetHot(int localEventId, ArrayList<Stream> streams, int type) {

        }

        @Override
        public void onFollowStream(int localEventId, Stream stream) {

        }

        @Override
        public void onUnFollowStream(int localEventId, Stream stream) {

        }

        @Override
        public void onBlockStream(int localEventId, Stream stream) {

        }

        @Override
        public void onReceiveGPSService(int localEventId, GoogleMapService service) {

        }

        @Override
        public void onLocationChange(int localEventId, Location location) {

        }

        @Override
        public void onSettingMapType(int localEventId, int mapType) {

        }

        @Override
        public void onLoginHelperFacebookFail(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperFacebookSuccess(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperLoggingFacebook(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperGettingRemoteConfig(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperGetRemoteConfigSuccess(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperGetRemoteConfigFail(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperGettingGcm(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperGetGcmSuccess(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperConnectingServer(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperConnectServerSuccess(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperLoggingIn(int localEventId, int loggingCount) {

        }

        @Override
        public void onLogin(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoggingOutServer(int localEventId, int logoutCount) {

        }

        @Override
        public void onLogOutServerSuccess(int localEventId, int logoutCount) {

        }

        @Override
        public void onLogOut(int localEventId) {

        }
    };

    /**
     * Sends the whole list, not just the chosen stream. PlayActivity gets every stream as a JSON
     * array string under StreamList, plus the index to start at under Position. For example, three
     * streams and position 1 give an array of three objects and Position 1. An empty list gives
     * "[]".
     */
    public void showPlayFragment(ArrayList<Stream> streamList, int position) {
        Intent intent = new Intent(application, PlayActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an activity,
        // starts PlayActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Convert streamList to JSONArray
        JSONArray jsStreamList = new JSONArray();
        for (int i = 0; i < streamList.size(); i++) {
            Stream stream = streamList.get(i);
            // Streams are added in streamList order, so Position refers to the same order inside
            // the JSON array.
            jsStreamList.put(stream.convertToJSON());
        }
        intent.putExtra("StreamList", jsStreamList.toString());

        // Pass position
        intent.putExtra("Position", position);

        application.startActivity(intent);
        // The ad is prepared only after the play screen has been started, using the activity
        // rather than the application.
        AdsManager.getInstance(activity).prepareInterestial();
    }

    /**
     * Returns null before onCreateView has bound the views.
     */
    public BottomSheetLayout getBottomSheetLayout() {
        return bottomSheetLayout;
    }

    /**
     * Shows a bottom sheet listing a cluster's streams by viewer count. The sheet opens at once
     * with an empty list, and the rows are filled in after a background wait.
     */
    public void onClusterInfoWindowClick(Marker marker, final ArrayList<Stream> streams) {
        Log.get().i(TAG, "onClusterInfoWindowClick: " + streams);

        // Inflate bottom sheet view
        final View v = LayoutInflater.from(activity).inflate(R.layout.home_chosen_bottom_sheet_cluster, bottomSheetLayout, false);

        // Detail recycler view
        UltimateRecyclerView recyclerView = (UltimateRecyclerView) v.findViewById(R.id.home_chosen_bottom_sheet_cluster_recycler_view);
        ScrollSmoothLineaerLayoutManager mLayoutManager = new ScrollSmoothLineaerLayoutManager(activity, LinearLayoutManager.VERTICAL, false, 500);
        recyclerView.setLayoutManager(mLayoutManager);

        // Adapter
        final ChosenAdapter chosenAdapter = new ChosenAdapter(activity, new ArrayList<Stream>());
        chosenAdapter.setDelegate(new ChosenAdapter.Delegate() {
            // The index passed on comes from the streams list given to this method, and
            // showPlayFragment receives that same list. indexOf matches with equals and returns
            // the first hit, or -1 if the stream is absent.
            @Override
            public void onClickRow(Stream stream, int position) {
                // Show PlayActivity at the clicked stream; position is its place in the sorted rows
                showPlayFragment(streams, streams.indexOf(stream));
                // Dismiss bottom sheet
                bottomSheetLayout.dismissSheet();
            }

            @Override
            public void onClickButtonMore(View v, Stream stream) {
                PopupStream popupStream = new PopupStream(activity, stream);
                // Anchors the popup just below the tapped more button.
                popupStream.popupWindow.showAsDropDown(v);
            }
        });
        recyclerView.setAdapter(chosenAdapter);
        // Registered for this sheet only and unregistered when the sheet is dismissed. The dismiss
        // listener then removes itself from the shared sheet.
        chosenAdapter.registerReceiver(application);

        bottomSheetLayout.addOnSheetDismissedListener(new OnSheetDismissedListener() {
            @Override
            public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                chosenAdapter.unRegisterReceiver(application);
                bottomSheetLayout.removeOnSheetDismissedListener(this);
            }
        });
        // Stores the scroll state on the adapter. When scrolling stops and no full refresh is
        // pending, the rows queued in needNotifyRow are notified together.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                chosenAdapter.scrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // While needNotify is true, the queued rows are left alone. The observer below
                    // clears needNotify and needNotifyRow when a full change is notified.
                    if (!chosenAdapter.needNotify) {
                        if (chosenAdapter.needNotifyRow.size() > 0) {
                            chosenAdapter.notifyRow();
                        } else {
                            Log.get().i(TAG, "onScrollStateChanged: don't need to notify");
                        }
                    }
                }
            }
        });
        // onChanged follows notifyDataSetChanged, which redraws every row. Emptying the row queue
        // and clearing the flag stops those rows from being notified again when scrolling ends.
        chosenAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                chosenAdapter.needNotifyRow.clear();
                chosenAdapter.needNotify = false;
            }
        });

        // Waits 300 ms off the main thread, then adds and sorts the streams on it, where the list
        // reads the adapter. An interrupt is only logged, and the work still runs.
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // The task starts before showWithSheetView. The 300 ms wait means the sheet is
                    // usually showing by the time onPostExecute checks isSheetShowing.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Add streams into adapter
                chosenAdapter.addAll(streams);

                // Sort adapter by viewer
                chosenAdapter.sortByViewer();

                // If the sheet was dismissed during the wait, the rows are still added and sorted
                // but not notified. The dismiss listener has already unregistered the adapter's
                // receiver by then.
                if (bottomSheetLayout.isSheetShowing()) {
                    chosenAdapter.notifyDataSetChanged();
                } else {
                    Log.get().e(TAG, "onPostExecute: bottomSheetLayout not showing");
                }
            }
        };
        // From API 11, plain execute runs tasks one at a time on a serial executor. The thread
        // pool lets this wait run alongside other AsyncTasks instead of queuing behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

        // Called last, after the task has started, so the sheet first appears with the empty
        // adapter.
        bottomSheetLayout.showWithSheetView(v);
    }

    /**
     * Shows a SettingFragment in main_fragment_dialog, reusing any already in the child manager. A
     * hidden one is made visible, a visible one is left as it is, and a new one is added only when
     * none is found. The whole list is scanned, so several existing instances are all shown.
     */
    public void showSettingFragment() {
        boolean alreadyShow = false;

        // Check fragment list
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        // getFragments can return null before any child fragment is added, and the list can hold
        // null slots, so both cases are checked and logged.
        if (fragmentList != null) {
            int size = fragmentList.size();
            for (int i = 0; i < size; i++) {
                Fragment fragment = fragmentList.get(i);
                if (fragment != null) {
                    // Settings fragment
                    if (fragment instanceof SettingFragment) {
                        alreadyShow = true;
                        if (fragment.isHidden()) {
                            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                            transaction.show(fragment);
                            // commitAllowingStateLoss does not throw after onSaveInstanceState,
                            // but the change can then be lost if the state is restored.
                            transaction.commitAllowingStateLoss();
                        }
                    }
                } else {
                    Log.get().e(TAG, "showEvent: check fragment list: fragment null");
                }
            }
        } else {
            Log.get().e(TAG, "onItemClick fragmentList null");
        }

        // Create new setting fragment
        if (!alreadyShow) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            SettingFragment settingFragment = new SettingFragment();
            transaction.add(R.id.main_fragment_dialog, settingFragment, AboutFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        } else {
            Log.get().i(TAG, "showEvent: already show aboutFragment");
        }
    }

    /**
     * Does nothing while a connection exists. Otherwise it adds a dialog to the child container,
     * unless one is there already.
     * OK opens the Wi-Fi settings, and Cancel or the neutral button just close it.
     */
    public void askOpenInternet() {
        Log.get().i(TAG, "askOpenInternet");
        // While a connection exists, no builder or dialog is created and the method returns
        // without doing anything.
        if (!Utils.checkInternetConnection(activity)) {

            CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder();
            builder.title = "No Internet Connection!";
            builder.message = "Check your network settings and try again.";
            builder.positiveButton = "OK";
            builder.negativeButton = "Cancel";
            // enableCancel lets the dialog be dismissed without a button, which matches the empty
            // negative and neutral handlers.
            builder.enableCancel = true;
            builder.delegate = new CustomDialogFragment.Builder.DialogInterface() {
                @Override
                public void onClickPositiveButton() {
                    try {
                        // ACTION_WIFI_SETTINGS can have no handler on a device. The catch stops
                        // the tap from crashing and only prints the trace.
                        activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClickNegativeButton() {
                    // Do nothing
                }

                @Override
                public void onClickNeutralButton() {
                    // Do nothing
                }
            };

            // A dialog already added, or restored with a recreated view, gets this builder instead of
            // a second dialog being stacked on it.
            CustomDialogFragment dialog = (CustomDialogFragment) getChildFragmentManager().findFragmentByTag(CustomDialogFragment.class.getSimpleName());
            if (dialog != null) {
                dialog.builder = builder;
                return;
            }
            // Reached only when no dialog with this tag exists, so at most one such dialog sits in
            // main_fragment_dialog.
            dialog = new CustomDialogFragment();

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.main_fragment_dialog, dialog, CustomDialogFragment.class.getSimpleName());
            // builder is assigned before commit, so it is already set when the transaction runs
            // and the dialog's lifecycle starts.
            dialog.builder = builder;
            transaction.commitAllowingStateLoss();
        }
    }
}

/*
 * Shows the top-viewers list: the fragment holds a TopAdapter in an UltimateRecyclerView and fills
 * it from Server.getTopViewers in pages of 20. Each request carries a type code; the Server reply
 * is re-sent as an EventBroadcast event, and the registered receiver then clears or appends to the
 * adapter and hides the matching progress view. First load, pull-to-refresh and load-more differ
 * only in that code: first load shows the loading view, refresh replaces the list on reply, and
 * load-more asks from the current list size. The root view is inflated once and reused, and the
 * receiver stays registered from the first onCreateView until onDestroy.
 */
package com.brarolia.livemap.top;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.layoutmanagers.ScrollSmoothLineaerLayoutManager;
import com.synerex.manager.FocusManager;
import com.synerex.manager.Global;
import com.synerex.manager.log.Log;
import com.synerex.sovi.R;
import com.brarolia.livemap.AppFragment;
import com.brarolia.livemap.GoogleMapService;
import com.brarolia.livemap.PopupStream;
import com.brarolia.livemap.data.Server;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.home.HomeFragment;
import com.brarolia.livemap.utils.EventBroadcast;

import java.util.ArrayList;

public class TopViewerFragment extends AppFragment {
    private static final String TAG = TopViewerFragment.class.getSimpleName();

    /**
     * Request kinds: 0 is pull-to-refresh, which replaces the list on reply; 1 is load-more, which
     * appends from the current size; 2 is the first load, which shows the loading view and hides
     * it on reply. The code travels through EventBroadcast back into the receiver, so the three
     * values must stay distinct.
     */
    private static final int TYPE_GET_FIRST     = 0;
    private static final int TYPE_GET_MORE      = 1;
    private static final int TYPE_FIRST         = 2;

    /**
     * Inflated root, kept across onCreateView calls so inflating, binding, receiver registration
     * and focus-list entry happen only once per fragment instance.
     */
    View v;
    @Bind(R.id.top_viewers_fragment_recycler_view)
    UltimateRecyclerView recyclerView;
    @Bind(R.id.top_viewers_fragment_empty)
    View empty;
    @Bind(R.id.top_viewers_fragment_loading)
    View loading;
    TopAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view; later calls return the same one, so register and
        // addToFocusList are not repeated.
        if (v == null) {
            v = inflater.inflate(R.layout.top_viewer_fragment, container, false);
            ButterKnife.bind(this, v);
            EventBroadcast.getInstance(application).register(receiver);
            FocusManager.getInstance(activity).addToFocusList(this);

            // Setting a listener makes the root clickable, so taps on empty parts of it are
            // consumed by this view.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            initRecyclerView();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.get().i(TAG, "onDestroy");
        // Undoes the once-per-instance registration made in the first onCreateView.
        EventBroadcast.getInstance(application).unregister(receiver);
        FocusManager.getInstance(activity).removeFromFocusList(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void initRecyclerView() {
        ScrollSmoothLineaerLayoutManager mLayoutManager = new ScrollSmoothLineaerLayoutManager(activity, LinearLayoutManager.VERTICAL, false, 500);
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter starts empty; rows only arrive through the receiver's onGetTopViewers.
        adapter = new TopAdapter(activity, new ArrayList<Stream>());
        adapter.setDelegate(new TopAdapter.Delegate() {
            @Override
            public void onClickRow(Stream stream, int position) {
                // Playback opens only when the parent is a HomeFragment, which gets the whole list
                // and the tapped position; with any other parent the tap does nothing.
                Fragment parentFragment = getParentFragment();
                if (parentFragment != null && parentFragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) parentFragment;
                    homeFragment.showPlayFragment(adapter.streams, position);
                }
            }

            @Override
            public void onClickButtonMore(View btnMore, Stream stream) {
                PopupStream popupStream = new PopupStream(activity, stream);
                popupStream.popupWindow.showAsDropDown(btnMore);
            }
        });
        recyclerView.setAdapter(adapter);
        // Only onChanged is overridden, and the receiver always uses notifyDataSetChanged, so the
        // empty view follows the item count after each refresh, page or follow change.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (adapter.getItemCount() == 0) {
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                }
            }
        });

        recyclerView.reenableLoadmore();
        recyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                Log.get().i(TAG, "loadMore");
                // itemsCount and maxLastVisiblePosition are ignored; getTopViewers takes the next
                // offset from adapter.streams.size().
                getTopViewers(TYPE_GET_MORE);
            }
        });
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.get().i(TAG, "onRefresh");
                getTopViewers(TYPE_GET_FIRST);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.get().i(TAG, "onViewCreated");
    }

    /**
     * Loads only while the adapter is empty, so repeated calls do not reload a filled list. The
     * adapter is created in onCreateView, so this must not run before the view exists.
     */
    public void firstGetTopViewer() {
        if (adapter.getItemCount() <= 0) {
            getTopViewers(TYPE_FIRST);
        }
    }

    /**
     * Only the first load (type 2) shows the loading view before the request.
     */
    private void getTopViewers(final int type) {
        switch (type) {
            case TYPE_FIRST: loading.setVisibility(View.VISIBLE); break;
        }

        long start = 0;
        // Only load-more starts at the current list size; the other types start at 0. For example,
        // with 40 streams shown, load-more asks the server for 20 starting at 40.
        switch (type) {
            case TYPE_GET_MORE: start = adapter.streams.size(); break;
        }
        final long finalStart = start;
        Server.GetTopViewersDelegate delegate = new Server.GetTopViewersDelegate() {
            @Override
            public void onError() {
                // Error handling is posted to the root view and skipped when the fragment has no
                // view. Refresh stops the spinner, first load hides the loading view, and every
                // type shows the toast.
                final View view = getView();
                if (view != null) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            switch (type) {
                                case TYPE_GET_FIRST: recyclerView.setRefreshing(false); break;
                                case TYPE_FIRST: loading.setVisibility(View.INVISIBLE); break;
                            }

                            Toast.makeText(application, "Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onGetTopViewers(ArrayList<Stream> streams) {
                // Success touches no view here; the streams are re-broadcast with the type, the
                // start offset and a count of 20, and the receiver's onGetTopViewers updates the
                // list.
                EventBroadcast.getInstance(application).delegate.onGetTopViewers(Global.getInstance(application).makeNewEventId(), streams, type, finalStart, 20);
            }
        };
        Server.getTopViewers(start, 20, delegate);
    }

    /**
     * Location variant: it always asks for 20 streams from offset 0 around lat and lon within
     * delta. Unlike getTopViewers, it resets its own progress views on success before broadcasting
     * through the eight-argument onGetTopViewers, which this fragment's receiver leaves empty.
     */
    private void getTopViewersByLatLng(final int type, final double lat, final double lon, final float delta) {
        switch (type) {
            case TYPE_FIRST: loading.setVisibility(View.VISIBLE); break;
        }

        Server.GetTopViewersByLatLngDelegate delegate = new Server.GetTopViewersByLatLngDelegate() {
            @Override
            public void onError() {
                final View view = getView();
                if (view != null) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            switch (type) {
                                case TYPE_GET_FIRST: recyclerView.setRefreshing(false); break;
                                case TYPE_FIRST: loading.setVisibility(View.INVISIBLE); break;
                            }

                            Toast.makeText(application, "Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onGetTopViewers(ArrayList<Stream> streams) {
                if (getView() != null) {
                    switch (type) {
                        case TYPE_GET_FIRST: recyclerView.setRefreshing(false); break;
                        case TYPE_FIRST: loading.setVisibility(View.INVISIBLE); break;
                    }
                }

                EventBroadcast.getInstance(application).delegate.onGetTopViewers(Global.getInstance(application).makeNewEventId(), streams, type, 0, 20, lat, lon, delta);
            }
        };
        Server.getTopViewersByLatLng(0, 20, lat, lon, delta, delegate);
    }

    /**
     * Registered in onCreateView. Of its callbacks, only the five-argument top-viewers result and
     * follow/unfollow act; all others are empty.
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
            // Refresh (type 0) clears the list before the append, so the reply replaces the list.
            // First load (2) only hides the loading view, and load-more (1) just appends; for
            // example, 20 shown plus a 20-item page gives 40. The start and count arguments are
            // not used.
            switch (type) {
                case TYPE_GET_FIRST:
                    adapter.clear();
                    recyclerView.setRefreshing(false); break;
                case TYPE_FIRST: loading.setVisibility(View.INVISIBLE); break;
            }

            adapter.addAll(streams);
            // The full notify is what triggers the empty-view observer set up in initRecyclerView.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, int start, int count, double lat, double lng, float delta) {

        }

        @Override
        public void onGetHot(int localEventId, ArrayList<Stream> streams, int type) {

        }

        @Override
        public void onFollowStream(int localEventId, Stream stream) {
            // Rebinds every row, so each one re-reads its favourite state from Profile in
            // withBindHolder.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onUnFollowStream(int localEventId, Stream stream) {
            // Same redraw as onFollowStream, so the unfollowed row's icon reverts.
            adapter.notifyDataSetChanged();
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
}

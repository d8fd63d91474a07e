/*
 * Shows the hot streams list in a pull-to-refresh recycler view. onCreateView inflates the layout
 * once, binds the views, registers the broadcast receiver and the focus entry, and builds the
 * adapter. firstGetHot and pull-to-refresh then call getHot, which asks Server for hot streams. A
 * successful reply is not applied directly: it is republished through EventBroadcast with the
 * request type, and the receiver here applies it by hiding the spinner or ending the refresh,
 * clearing the list on a refresh, and appending the streams. onDestroy undoes both registrations.
 */
package com.brarolia.livemap.hot;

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

public class HotFragment extends AppFragment {
    private static final String TAG = HotFragment.class.getSimpleName();


    /**
     * Request kinds carried through the broadcast. TYPE_FIRST shows and later hides the loading
     * view, TYPE_GET_FIRST ends the pull-to-refresh and replaces the list, and any other type only
     * appends.
     */
    private static final int TYPE_GET_FIRST = 0;
    private static final int TYPE_GET_MORE = 1;
    private static final int TYPE_FIRST = 2;

    @Bind(R.id.hot_fragment_recycler_view)
    UltimateRecyclerView recyclerView;
    @Bind(R.id.hot_fragment_empty)
    View empty;
    @Bind(R.id.hot_fragment_loading)
    View loading;
    HotAdapter adapter;
    /**
     * Cached root view, kept across onCreateView calls so the layout, bindings and registrations
     * are set up only once per fragment instance.
     */
    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Later calls return the same view without registering the receiver again, which keeps a
        // single registration to match the single unregister in onDestroy.
        if (v == null) {
            v = inflater.inflate(R.layout.hot_fragment, container, false);
            ButterKnife.bind(this, v);

            EventBroadcast.getInstance(application).register(receiver);
            FocusManager.getInstance(activity).addToFocusList(this);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // consume clicks so they don't reach views below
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

        // Unregistering here rather than when the view is destroyed matches the registration,
        // which happens once per instance in onCreateView.
        EventBroadcast.getInstance(application).unregister(receiver);
        FocusManager.getInstance(activity).removeFromFocusList(this);
    }

    @Override
    public boolean onBackPressed() {

        return false;
    }

    private void initRecyclerView() {
        ScrollSmoothLineaerLayoutManager mLayoutManager = new ScrollSmoothLineaerLayoutManager(
                activity,
                LinearLayoutManager.VERTICAL,
                false, // if reverse layout, false
                500
        );
        recyclerView.setLayoutManager(mLayoutManager);

        // Starts with an empty list; items arrive only through the onGetHot broadcast.
        adapter = new HotAdapter(activity, new ArrayList<Stream>());

        adapter.setDelegate(new HotAdapter.Delegate() {
            @Override
            public void onClickRow(Stream stream, int position) {
                // Playback opens only when this fragment sits inside a HomeFragment; under any
                // other parent the tap does nothing. The whole list is passed along with the
                // tapped index.
                Fragment f = getParentFragment();
                if (f != null && f instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) f;
                    homeFragment.showPlayFragment(adapter.streams, position);
                }
            }

            @Override
            public void onClickButtonMore(View v, Stream stream) {
                PopupStream popupStream = new PopupStream(activity, stream);
                popupStream.popupWindow.showAsDropDown(v);
            }
        });
        recyclerView.setAdapter(adapter);

        // show the empty view when there are no items
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            // Only onChanged is overridden, so the empty view updates only on
            // notifyDataSetChanged, which every list change in this fragment uses. When a load
            // leaves zero items, the empty view becomes visible.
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

        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.get().i(TAG, "onRefresh");

                // A refresh reply clears the current items before adding the new ones.
                getHot(TYPE_GET_FIRST);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.get().i(TAG, "onViewCreated");
    }

    /**
     * Loads only while the list is empty, so calling this each time the tab is shown fetches just
     * once. It needs the adapter that onCreateView builds.
     */
    public void firstGetHot() {
        if (adapter.getItemCount() <= 0) {
            getHot(TYPE_FIRST);
        }
    }

    private void getHot(final int type) {
        switch (type) {
            // Only the first load shows the loading view, because a pull-to-refresh already shows
            // the swipe indicator.
            case TYPE_FIRST:
                loading.setVisibility(View.VISIBLE);
                break;
        }

        Server.GetHotDelegate delegate = new Server.GetHotDelegate() {
            @Override
            public void onError() {
                // If the fragment no longer has a view, the error is dropped without a toast.
                // Otherwise the UI changes are posted to the view so they run on its UI thread.
                if (getView() != null) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            switch (type) {
                                case TYPE_FIRST:
                                    loading.setVisibility(View.INVISIBLE);
                                    break;

                                case TYPE_GET_FIRST:
                                    recyclerView.setRefreshing(false);
                                    break;
                            }

                            Toast.makeText(application, "Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onGetHot(ArrayList<Stream> streams) {
                // The list goes out as a broadcast with a new event id and the original type, so
                // the receiver below handles it, along with any other registered receiver.
                EventBroadcast.getInstance(application).delegate.onGetHot(Global.getInstance(application).makeNewEventId(), streams, type);
            }
        };

        Server.getHot(delegate);
    }

    /**
     * Registered in onCreateView. Only onGetHot, onFollowStream and onUnFollowStream act on the
     * list; the other callbacks are empty.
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
        public void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, long start,
                                    int count) {
        }

        @Override
        public void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, int start,
                                    int count, double lat, double lng, float delta) {
        }

        @Override
        public void onGetHot(int localEventId, ArrayList<Stream> streams, int type) {
            Log.get().i(TAG, "onGetHot: " + streams.size());

            // Example: a refresh that returns 3 streams while 10 are shown stops the indicator,
            // clears the 10 and leaves 3. A first load of 0 streams hides the spinner and, through
            // the observer, shows the empty view.
            switch (type) {
                case TYPE_FIRST:
                    loading.setVisibility(View.INVISIBLE);
                    break;

                case TYPE_GET_FIRST:
                    recyclerView.setRefreshing(false);
                    adapter.clear();
                    break;
            }

            adapter.addAll(streams);
            // This call triggers the data observer, which shows or hides the empty view.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFollowStream(int localEventId, Stream stream) {
            // Rebinds every row so each favourite icon and its tap action are read again from the
            // profile.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onUnFollowStream(int localEventId, Stream stream) {
            adapter.notifyDataSetChanged();
        }

        // The callbacks from here to the end leave the list unchanged.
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

        // Logging out leaves the loaded list as it is.
        @Override
        public void onLogOut(int localEventId) {

        }

    };

}

/*
 * Shows the user's favourite streams as a list. The view is inflated once and kept. On that first
 * creation the fragment binds views, registers an event receiver and a focus entry, and fills the
 * adapter with copies of Profile's favourites. After that, follow and unfollow events add and
 * remove rows. A data observer shows the empty view whenever the list has no rows. Tapping a row
 * asks a parent HomeFragment to play the list from that position, and the more button opens a
 * PopupStream for that stream.
 */
package com.brarolia.livemap.favorite;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.layoutmanagers.ScrollSmoothLineaerLayoutManager;
import com.synerex.manager.FocusManager;
import com.synerex.manager.log.Log;
import com.synerex.sovi.R;
import com.brarolia.livemap.AppFragment;
import com.brarolia.livemap.GoogleMapService;
import com.brarolia.livemap.PopupStream;
import com.brarolia.livemap.data.Profile;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.home.HomeFragment;
import com.brarolia.livemap.utils.EventBroadcast;

import java.util.ArrayList;

public class FavoriteFragment extends AppFragment {
    private static final String TAG = FavoriteFragment.class.getSimpleName();
    /**
     * Null until initRecyclerView runs; the receiver's follow and unfollow handlers use it.
     */
    FavouriteAdapter adapter;

    @Bind(R.id.favourite_fragment_recycler_view)
    UltimateRecyclerView recyclerView;

    @Bind(R.id.favourite_fragment_empty)
    View empty;

    /**
     * The inflated root is cached, so later onCreateView calls return it again and the binding,
     * registrations and list setup run once per fragment instance.
     */
    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (v == null) {
            v = inflater.inflate(R.layout.favourite_fragment, container, false);
            ButterKnife.bind(this, v);
            // Paired with unregister in onDestroy rather than onDestroyView, because the view and
            // its list outlive view re-creation.
            EventBroadcast.getInstance(application).register(receiver);
            FocusManager.getInstance(activity).addToFocusList(this);
            // An empty listener still makes the root clickable, so taps on blank areas are
            // consumed here and do not reach views underneath.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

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
        EventBroadcast.getInstance(application).unregister(receiver);
        FocusManager.getInstance(activity).removeFromFocusList(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Of all the broadcast callbacks, only onFollowStream and onUnFollowStream do anything; the
     * rest are empty.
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
            Log.get().i(TAG, "onFollowStream: " + stream);
            adapter.add(stream);
            // notifyDataSetChanged also fires the observer from initRecyclerView, which updates
            // the empty view.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onUnFollowStream(int localEventId, Stream stream) {
            Log.get().i(TAG, "onUnFollow: " + stream);
            adapter.remove(stream);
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

    private void initRecyclerView() {
        ScrollSmoothLineaerLayoutManager mLayoutManager = new ScrollSmoothLineaerLayoutManager(activity, LinearLayoutManager.VERTICAL, false, 500);
        recyclerView.setLayoutManager(mLayoutManager);
        // Starts with an empty list; the loop at the end of this method fills it.
        adapter = new FavouriteAdapter(activity, new ArrayList<Stream>());
        adapter.setDelegate(new FavouriteAdapter.Delegate() {
            @Override
            public void onClickRow(Stream stream, int position) {
                // Playback only starts when this fragment sits inside a HomeFragment; otherwise a
                // row tap does nothing. The whole list and the tapped index are passed on.
                Fragment parentFragment = getParentFragment();
                if (parentFragment != null && parentFragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) parentFragment;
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
        // Only onChanged is overridden, so only notifyDataSetChanged toggles the empty view;
        // item-level notifications leave it as it was.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                Log.get().i(TAG, "onChanged: onDatasetChanged: " + adapter.streams.size());
                if (adapter.streams.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                }
            }
        });
        Log.get().i(TAG, "initRecyclerView: get favourite from profile: " + Profile.getInstance(application).favourites.size());
        // Each favourite is added as a copyOf, so the adapter's rows are separate objects and
        // changing their fields does not touch Profile's entries.
        for (int i = 0; i < Profile.getInstance(application).favourites.size(); i++) {
            Stream stream = Profile.getInstance(application).favourites.get(i);
            adapter.add(stream.copyOf());
        }
        // One notification after the loop sets the empty view once. With zero favourites, the
        // empty view is shown.
        adapter.notifyDataSetChanged();
    }
}

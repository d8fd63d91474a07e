package com.brarolia.livemap.more;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.synerex.manager.FocusManager;
import com.synerex.sovi.R;
import com.brarolia.livemap.AppFragment;
import com.brarolia.livemap.GoogleMapService;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.utils.EventBroadcast;

import java.util.ArrayList;

public class AboutFragment extends AppFragment implements View.OnClickListener {
    private static final String TAG = AboutFragment.class.getSimpleName();
    /**
     * Shared across all instances and only ever incremented, so each new fragment gets the next
     * number, starting at 1.
     */
    private static int count = 0;
    private int id;

    public AboutFragment() {
        super();
        count++;
        id = count;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                Log.e(TAG, "unknown button");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_fragment, container, false);
        ButterKnife.bind(this, v);

        // Removed again in onDestroy, so the focus list holds this fragment only between view
        // creation and destruction.
        FocusManager.getInstance(activity).addToFocusList(this);

        // Unregistered in onDestroy.
        EventBroadcast.getInstance(application).register(receiver);

        // Tapping anywhere on the root view closes the fragment.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // This listener consumes taps on the content area, so they never reach the root listener
        // and do not close the fragment.
        v.findViewById(R.id.about_fragment_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "onClick: content");
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState: " + outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

        // Undoes the registration made in onCreateView, so the broadcaster stops holding this
        // receiver.
        EventBroadcast.getInstance(application).unregister(receiver);

        FocusManager.getInstance(activity).removeFromFocusList(this);
    }

    /**
     * Every callback is empty, so events delivered here change nothing in this fragment.
     */
    private EventBroadcast.Receiver receiver = new EventBroadcast.Receiver() {
        @Override
        public void onNetworkConnectChange(boolean connected) {

        }

        @Override
        public void onReceiveGPSService(int fragmentId, GoogleMapService gps) {

        }

        @Override
        public void onLocationChange(int fragmentId, Location location) {

        }

        @Override
        public void onGetAllStreams(int fragmentId, ArrayList<Stream> streams) {

        }

        @Override
        public void onGetVideoStream(int fragmentId, Stream stream, String bottomUrl) {

        }

        @Override
        public void onGetTopViewers(int fragmentId, ArrayList<Stream> streams, int rank, long rankTime, int maxViewers) {

        }

        @Override
        public void onGetTopViewers(int fragmentId, ArrayList<Stream> streams, int maxViewers, int totalViewers, int topTeam, double topLng, double topLat, float delta) {

        }

        @Override
        public void onGetHot(int fragmentId, ArrayList<Stream> streams, int hot) {

        }

        @Override
        public void onFollowStream(int fragmentId, Stream s) {

        }

        @Override
        public void onUnFollowStream(int fragmentId, Stream s) {

        }

        @Override
        public void onBlockStream(int fragmentId, Stream s) {

        }

        @Override
        public void onSettingMapType(int fragmentId, int type) {

        }

        @Override
        public void onLoginHelperGetGcmSuccess(int fragmentId, int currentId) {

        }

        @Override
        public void onLoginHelperFacebookFail(int fragmentId, int currentId) {

        }

        @Override
        public void onLoginHelperFacebookSuccess(int fragmentId, int currentId) {

        }

        @Override
        public void onLoginHelperLoggingFacebook(int fragmentId, int currentId) {

        }

        @Override
        public void onLoginHelperGettingRemoteConfig(int fragmentId, int currentId) {

        }

        @Override
        public void onLoginHelperGetRemoteConfigSuccess(int fragmentId, int currentId) {

        }

        @Override
        public void onLoginHelperGetRemoteConfigFail(int fragmentId, int currentId) {

        }

        @Override
        public void onLoginHelperGettingGcm(int fragmentId, int currentId) {

        }

        @Override
        public void onLoginHelperConnectingServer(int fragmentId, int currentId) {

        }

        @Override
        public void onLoginHelperConnectServerSuccess(int fragmentId, int currentId) {

        }

        @Override
        public void onLoggingOutServer(int fragmentId, int currentId) {

        }

        @Override
        public void onLogOutServerSuccess(int fragmentId, int currentId) {

        }

        @Override
        public void onLoginHelperLoggingIn(int fragmentId, int currentId) {

        }

        @Override
        public void onLogin(int fragmentId, int currentId) {

        }

        @Override
        public void onLogOut(int fragmentId) {

        }
    };

    @Override
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // Dismisses only while the view exists and the activity is still running, so a back press
        // during teardown does nothing.
        if(getView() != null && getActivity() != null && !getActivity().isFinishing()) {
            dismiss();
        }
        // Always returns true, so the back press counts as handled even when nothing was
        // dismissed.
        return true;
    }

}

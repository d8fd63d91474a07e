/*
 * Shows an about screen as a fragment that closes when the user taps outside its content or
 * presses back. When its view is created, it joins the FocusManager focus list and registers a
 * broadcast receiver. onDestroy undoes both, so each registration is paired with a removal over
 * the fragment's lifetime. Each instance also takes a sequence number from a static counter shared
 * by all instances.
 */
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
     * Counts constructions across all instances for the life of the process; it is never
     * decremented, even when fragments are destroyed.
     */
    private static int count = 0;
    /**
     * One-based sequence number of this instance: the first constructed gets 1, the second gets 2,
     * and so on, counting every construction, including instances rebuilt through the no-argument
     * constructor.
     */
    private int id;

    public AboutFragment() {
        super();
        count++;
        id = count;
    }

    @Override
    public void onClick(View view) {
        // Every view id falls to the default branch, so any click routed to this listener is
        // logged as an error.
        switch (view.getId()) {
            default:
                Log.e(TAG, "unknown button");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_fragment, container, false);
        // Binding must come after inflation, since it looks up views inside v.
        ButterKnife.bind(this, v);

        // Paired with removeFromFocusList in onDestroy, so the fragment stays in the focus list
        // until the fragment itself is destroyed.
        FocusManager.getInstance(activity).addToFocusList(this);

        EventBroadcast.getInstance(application).register(receiver);

        // Tapping the root view, which lies outside the content panel, dismisses the fragment.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Giving the content panel its own click listener makes it consume taps, so touches inside
        // the panel never reach the root listener and do not dismiss the fragment.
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

        // Unregisters the same receiver object registered in onCreateView, because the field holds
        // one instance per fragment.
        EventBroadcast.getInstance(application).unregister(receiver);

        FocusManager.getInstance(activity).removeFromFocusList(this);
    }

    /**
     * Kept in a field so the identical instance is passed to both register and unregister; its
     * callbacks take no action on the events they receive.
     */
    private EventBroadcast.Receiver receiver = new EventBroadcast.Receiver() {
        @Override
        public void onNetworkConnectChange(boolean isConnected) {

        }

        @Override
        public void onReceiveGPSService(int localEventId, GoogleMapService service) {

        }

        @Override
        public void onLocationChange(int localEventId, Location location) {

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
        public void onSettingMapType(int localEventId, int mapType) {

        }

        @Override
        public void onLoginHelperGetGcmSuccess(int localEventId, int loggingCount) {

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
        public void onLoginHelperConnectingServer(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperConnectServerSuccess(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoggingOutServer(int localEventId, int logoutCount) {

        }

        @Override
        public void onLogOutServerSuccess(int localEventId, int logoutCount) {

        }

        @Override
        public void onLoginHelperLoggingIn(int localEventId, int loggingCount) {

        }

        @Override
        public void onLogin(int localEventId, int loggingCount) {

        }

        @Override
        public void onLogOut(int localEventId) {

        }
    };

    /**
     * Always returns true, reporting the back press as handled. dismiss runs only while the view
     * exists and the activity is present and not finishing, so nothing is dismissed during
     * activity teardown or before the view is created.
     */
    @Override
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed");
        if(getView() != null && getActivity() != null && !getActivity().isFinishing()) {
            dismiss();
        }
        return true;
    }

}

/*
 * Keeps one record per Application of the signed-in user's state: current location, user info,
 * login state and the list of followed streams. create builds the instance, calls onCreate to
 * register an event receiver and preload favourites from the database, then stores it in a static
 * map that getInstance reads and removeInstance clears. After that, the receiver keeps the
 * favourites list in step with follow and unfollow events, writing each change to the database
 * first. It also replaces the stored location on every location event. Callers read and write the
 * public fields directly.
 */
package com.brarolia.livemap.data;

import android.app.Application;
import android.location.Location;

import com.google.maps.android.clustering.LocationUtils;
import com.synerex.manager.log.Log;
import com.synerex.manager.login.Friend;
import com.brarolia.livemap.GoogleMapService;
import com.brarolia.livemap.database.DBHandler;
import com.brarolia.livemap.utils.EventBroadcast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton of user
 */

public class Profile {
    private final static String TAG = Profile.class.getSimpleName();
    /**
     * Keyed by the Application object, so there is one Profile per Application; getInstance
     * returns null until create has put an entry.
     */
    private final static Map<Application, Profile> map = new HashMap<>();
    private Application application;
    //receiver interface
    private EventBroadcast.Receiver receiver = new EventBroadcast.Receiver() {
        // Only onFollowStream, onUnFollowStream and onLocationChange act; every other callback is
        // left empty.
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
            DBHandler.getInstance(application).addFavourite(stream);
            // The database write above runs whether or not the stream is new, but the list keeps a
            // single copy, matched through Stream.equals.
            if (!favourites.contains(stream)) {
                favourites.add(stream);
            } else {
                Log.get().e(TAG, "onFollowStream: already contain this stream");
            }
        }

        @Override
        public void onUnFollowStream(int localEventId, Stream stream) {
            Log.get().i(TAG, "onUnFollowStream: " + stream);
            DBHandler.getInstance(application).deleteFavourite(stream);
            // ArrayList.remove(Object) drops only the first equal element and returns false when
            // nothing matched, which picks the log line below.
            if (favourites.remove(stream)) {
                Log.get().i(TAG, "onUnFollowStream: remove success");
            } else {
                Log.get().i(TAG, "onUnFollowStream: remove error");
            }
        }

        @Override
        public void onBlockStream(int localEventId, Stream stream) {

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

        @Override
        public void onReceiveGPSService(int localEventId, GoogleMapService service) {

        }

        @Override
        public void onLocationChange(int localEventId, Location location) {
            Log.get().i(TAG, "onLocationChange: " + location);
            // Replaces the field with the value from LocationUtils.copyOf rather than keeping the
            // broadcast object itself.
            Profile.this.location = LocationUtils.copyOf(location);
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

    };

    /**
     * Get profile instance
     */
    public static Profile getInstance(Application application) {
        return map.get(application);
    }

    public static Profile removeInstance(Application application) {
        return map.remove(application);
    }

    public static Profile create(Application application) {
        Log.get().i(TAG, "create");
        Profile profile = new Profile();
        profile.onCreate(application);
        // Each call builds a new Profile and overwrites any earlier entry for the same
        // Application; onCreate runs before the put, so the stored instance is already registered
        // and loaded.
        map.put(application, profile);
        return profile;
    }

    public void onCreate(Application application) {
        Log.get().i(TAG, "onCreate");
        this.application = application;
        // favourites is already an empty list here because field initialisers run during new
        // Profile(), before onCreate is called.
        EventBroadcast.getInstance(application).register(receiver);
        favourites.addAll(DBHandler.getInstance(application).getAllFavourite());
    }

    /**
     * Starts as a new Location and is replaced on every onLocationChange event.
     */
    public Location location = new Location("");

    public Friend userInfo = new Friend();

    public ArrayList<Stream> favourites = new ArrayList<>();

    public LOGIN_STATE loginState = LOGIN_STATE.NOT_LOGIN;

    public void logOut() {
        loginState = LOGIN_STATE.NOT_LOGIN;
        // Only the state and userId are reset; favourites, location and the other userInfo fields
        // keep their values.
        userInfo.userId = "0";
    }

    public enum LOGIN_STATE {
        NOT_LOGIN, LOGIN, WAIT_RESUME;

        /**
         * Matches constant names ignoring case, so "wait_resume" gives WAIT_RESUME; null or any
         * unmatched text falls back to NOT_LOGIN, since equalsIgnoreCase(null) is false.
         */
        public static LOGIN_STATE fromString(String str) {
            for (LOGIN_STATE value : LOGIN_STATE.values()) {
                if (value.toString().equalsIgnoreCase(str)) {
                    return value;
                }
            }
            return NOT_LOGIN;
        }
    }
}

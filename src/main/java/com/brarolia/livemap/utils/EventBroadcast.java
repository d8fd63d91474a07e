package com.brarolia.livemap.utils;

import android.app.Application;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.synerex.manager.AppActivity;
import com.synerex.manager.log.Log;
import com.brarolia.livemap.GoogleMapService;
import com.brarolia.livemap.data.Stream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventBroadcast {
    private final static String TAG = EventBroadcast.class.getSimpleName();
    /**
     * Holds one EventBroadcast per Application, keyed by that Application, until removeInstance
     * drops it.
     */
    private final static Map<Application, EventBroadcast> map = new HashMap<>();
    private AppActivity activity;

    /**
     * Returns the instance stored for this Application. On the first call, or after
     * removeInstance, it makes and stores a new one with no receivers. The error log marks each
     * creation, not a failure.
     */
    public static EventBroadcast getInstance(Application application) {
        EventBroadcast receiver = map.get(application);
        if (receiver == null) {
            Log.get().e(TAG, "getInstance: null");
            receiver = new EventBroadcast();
            receiver.application = application;
            map.put(application, receiver);
        }
        return receiver;
    }

    /**
     * Returns the dropped instance, or null if none was stored for this Application. A later
     * getInstance builds a fresh instance, so receivers registered on the old one get nothing sent
     * through the new delegate. A caller still holding the old delegate keeps reaching the old
     * receivers.
     */
    public static EventBroadcast removeInstance(Application application) {
        return map.remove(application);
    }

    private Application application;

    private ArrayList<Receiver> receivers = new ArrayList<>();

    /**
     * Duplicates are not checked: a receiver registered twice is called twice per event.
     */
    public void register(Receiver receiver) {
        receivers.add(receiver);
    }

    /**
     * Removes only the first occurrence, matched by equals, and returns false when the receiver
     * was not registered. A receiver added twice needs two calls to be fully removed.
     */
    public boolean unregister(Receiver receiver) {
        return receivers.remove(receiver);
    }

    /**
     * Every callback is abstract, so a receiver must implement all of them, even those it ignores.
     * Callbacks reached through delegate always run on the main thread.
     */
    public static abstract class Receiver {

        public abstract void onNetworkConnectChange(boolean onNetworkConnectChange);

        public abstract void onGetAllStreams(int localEventId, ArrayList<Stream> streams);

        public abstract void onGetVideoStream(int localEventId, Stream stream, String videoID);

        public abstract void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, long markerTime, int mapZoomLevel);

        /**
         * This overload is told apart from the one above by its parameter list. It carries the map
         * type, a position and a radius instead of a marker time.
         */
        public abstract void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, int mapType, int mapZoomLevel, double latitude, double longitude, float radius);

        public abstract void onGetHot(int localEventId, ArrayList<Stream> streams, int mapType);

        public abstract void onFollowStream(int localEventId, Stream stream);

        public abstract void onUnFollowStream(int localEventId, Stream stream);

        public abstract void onBlockStream(int localEventId, Stream stream);

        public abstract void onLogin(int localEventId, int activitiyId);

        public abstract void onReceiveGPSService(int localEventId, GoogleMapService gpsService);

        public abstract void onLocationChange(int localEventId, Location location);

        public abstract void onSettingMapType(int localEventId, int mapType);

        public abstract void onLoginHelperFacebookFail(int id, int loggingCount);

        public abstract void onLoginHelperFacebookSuccess(int id, int loggingCount);

        public abstract void onLoginHelperLoggingFacebook(int id, int loggingCount);

        public abstract void onLoginHelperGettingRemoteConfig(int id, int loggingCount);

        public abstract void onLoginHelperGetRemoteConfigSuccess(int id, int loggingCount);

        public abstract void onLoginHelperGetRemoteConfigFail(int id, int loggingCount);

        public abstract void onLoginHelperGettingGcm(int id, int loggingCount);

        public abstract void onLoginHelperGetGcmSuccess(int id, int loggingCount);

        public abstract void onLoginHelperConnectingServer(int id, int loggingCount);

        public abstract void onLoginHelperConnectServerSuccess(int id, int loggingCount);

        public abstract void onLoginHelperLoggingIn(int id, int loggingCount);

        public abstract void onLoggingOutServer(int id, int loggingCount);

        public abstract void onLogOutServerSuccess(int id, int loggingCount);

        public abstract void onLogOut(int id);

    }

    // Forwards every event to all registered receivers on the main thread.
    public Receiver delegate = new Receiver() {

        // Parameters are final so the anonymous Runnable can capture them; the same holds for
        // every method below.
        @Override
        public void onNetworkConnectChange(final boolean onNetworkConnectChange) {
            // Only this event and onLocationChange are logged. The log runs on the caller's
            // thread, before the post.
            Log.get().i(TAG, "onNetworkConnectChange: " + onNetworkConnectChange);
            // A new Handler is made per event and post returns at once, so receivers run later on
            // the main thread, even when this is called from the main thread. Events posted from
            // one thread reach receivers in the order they were sent.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The list is read when the posted task runs, not when the event arrives. A
                    // receiver registered between the post and the run also gets this event.
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onNetworkConnectChange(onNetworkConnectChange);
                    }
                }
            });
        }

        @Override
        public void onGetAllStreams(final int localEventId, final ArrayList<Stream> streams) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        // Every receiver gets the same list instance as the caller passed in. A
                        // change one receiver makes to it is seen by the receivers after it and by
                        // the caller.
                        receivers.get(i).onGetAllStreams(localEventId, streams);
                    }
                }
            });
        }

        @Override
        public void onGetVideoStream(final int localEventId, final Stream stream, final String videoID) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onGetVideoStream(localEventId, stream, videoID);
                    }
                }
            });
        }

        @Override
        public void onGetTopViewers(final int localEventId, final ArrayList<Stream> streams,
                                    final int type, final long markerTime, final int mapZoomLevel) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onGetTopViewers(localEventId, streams, type, markerTime, mapZoomLevel);
                    }
                }
            });
        }

        @Override
        public void onGetTopViewers(final int localEventId, final ArrayList<Stream> streams,
                                    final int type, final int mapType, final int mapZoomLevel,
                                    final double latitude, final double longitude, final float radius) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onGetTopViewers(localEventId, streams, type, mapType, mapZoomLevel,
                                latitude, longitude, radius);
                    }
                }
            });
        }

        @Override
        public void onGetHot(final int localEventId, final ArrayList<Stream> streams,
                             final int mapZoomLevel) {
            // The third argument is named mapZoomLevel here but fills the Receiver's mapType
            // parameter; the value is passed through unchanged.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onGetHot(localEventId, streams, mapZoomLevel);
                    }
                }
            });
        }

        @Override
        public void onFollowStream(final int localEventId, final Stream stream) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onFollowStream(localEventId, stream);
                    }
                }
            });
        }

        @Override
        public void onUnFollowStream(final int localEventId, final Stream stream) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onUnFollowStream(localEventId, stream);
                    }
                }
            });
        }

        @Override
        public void onBlockStream(final int localEventId, final Stream stream) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onBlockStream(localEventId, stream);
                    }
                }
            });
        }

        @Override
        public void onLogin(final int localEventId, final int activitiyId) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLogin(localEventId, activitiyId);
                    }
                }
            });
        }

        @Override
        public void onReceiveGPSService(final int localEventId, final GoogleMapService gpsService) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onReceiveGPSService(localEventId, gpsService);
                    }
                }
            });
        }

        @Override
        public void onLocationChange(final int localEventId, final Location location) {
            Log.get().i(TAG, "onLocationChange: " + location);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLocationChange(localEventId, location);
                    }
                }
            });
        }

        @Override
        public void onSettingMapType(final int localEventId, final int mapType) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onSettingMapType(localEventId, mapType);
                    }
                }
            });

        }

        @Override
        public void onLoginHelperFacebookFail(final int event, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperFacebookFail(event, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperFacebookSuccess(final int event, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperFacebookSuccess(event, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperLoggingFacebook(final int event, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperLoggingFacebook(event, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperGettingRemoteConfig(final int event, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperGettingRemoteConfig(event, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperGetRemoteConfigSuccess(final int event, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperGetRemoteConfigSuccess(event, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperGetRemoteConfigFail(final int event, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperGetRemoteConfigFail(event, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperGettingGcm(final int event, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperGettingGcm(event, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperGetGcmSuccess(final int event, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperGetGcmSuccess(event, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperConnectingServer(final int event, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperConnectingServer(event, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperConnectServerSuccess(final int event, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperConnectServerSuccess(event, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperLoggingIn(final int event, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperLoggingIn(event, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoggingOutServer(final int event, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoggingOutServer(event, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLogOutServerSuccess(final int event, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLogOutServerSuccess(event, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLogOut(final int event) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLogOut(event);
                    }
                }
            });
        }

    };

}

/*
 * Keeps one event hub per Application and passes callbacks on to any number of listeners. Code
 * that produces events calls methods on the shared delegate from any thread. Each call posts a
 * task to the Android main looper, and that task calls the same method on every registered
 * Receiver in registration order. Listeners join and leave through register and unregister. The
 * hub is fetched with getInstance and dropped with removeInstance, both keyed by the Application
 * object. No event is delivered synchronously, so a delegate call returns before any receiver has
 * run.
 */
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
     * Static registry holding at most one hub per Application key. An entry, with its receiver
     * list, stays here until removeInstance is called for that Application.
     */
    private final static Map<Application, EventBroadcast> map = new HashMap<>();
    private AppActivity activity;

    /**
     * Looks up the hub for this Application, and on the first request creates and stores one.
     * Later calls with the same Application get that same object and its receivers. The
     * error-level log line is written each time a new hub is built, not on a failure.
     */
    public static EventBroadcast getInstance(Application application) {
        EventBroadcast instance = map.get(application);
        if (instance == null) {
            Log.get().e(TAG, "getInstance: null");
            instance = new EventBroadcast();
            instance.application = application;
            map.put(application, instance);
        }
        return instance;
    }

    /**
     * Returns the removed hub, or null when none was stored for this Application. A later
     * getInstance call then builds a fresh hub with an empty receiver list.
     */
    public static EventBroadcast removeInstance(Application application) {
        return map.remove(application);
    }

    /**
     * Set only by getInstance, right after the hub is constructed.
     */
    private Application application;

    /**
     * Receivers are called in the order they were added. Nothing checks for duplicates, so a
     * receiver registered twice is called twice for each event.
     */
    private ArrayList<Receiver> receivers = new ArrayList<>();

    public void register(Receiver receiver) {
        receivers.add(receiver);
    }

    /**
     * Removes only the first matching entry, compared with equals. Returns false if the receiver
     * was not in the list, leaving the list unchanged.
     */
    public boolean unregister(Receiver receiver) {
        return receivers.remove(receiver);
    }

    /**
     * Listener contract for every event the hub carries. Each method is abstract, so a subclass
     * must implement all of them, even ones it ignores. Every method except onNetworkConnectChange
     * takes a localEventId, which the hub passes through unchanged.
     */
    public static abstract class Receiver {

        public abstract void onNetworkConnectChange(boolean isConnected);

        public abstract void onGetAllStreams(int localEventId, ArrayList<Stream> streams);

        public abstract void onGetVideoStream(int localEventId, Stream stream, String playlist);

        /**
         * Here start is a long. A five-argument call with an int start still lands on this method
         * by widening, because the other overload needs eight arguments.
         */
        public abstract void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, long start, int count);

        /**
         * This overload is told apart from the one above by its parameter list. Besides the page
         * it carries the position and delta of the area asked for.
         */
        public abstract void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, int start, int count, double lat, double lng, float delta);

        public abstract void onGetHot(int localEventId, ArrayList<Stream> streams, int type);

        public abstract void onFollowStream(int localEventId, Stream stream);

        public abstract void onUnFollowStream(int localEventId, Stream stream);

        public abstract void onBlockStream(int localEventId, Stream stream);

        /**
         * loggingCount here and in the login-step methods below, and logoutCount in the logout
         * methods, are passed through untouched; the hub never reads or checks them.
         */
        public abstract void onLogin(int localEventId, int loggingCount);

        public abstract void onReceiveGPSService(int localEventId, GoogleMapService service);

        public abstract void onLocationChange(int localEventId, Location location);

        public abstract void onSettingMapType(int localEventId, int mapType);

        public abstract void onLoginHelperFacebookFail(int localEventId, int loggingCount);

        public abstract void onLoginHelperFacebookSuccess(int localEventId, int loggingCount);

        public abstract void onLoginHelperLoggingFacebook(int localEventId, int loggingCount);

        public abstract void onLoginHelperGettingRemoteConfig(int localEventId, int loggingCount);

        public abstract void onLoginHelperGetRemoteConfigSuccess(int localEventId, int loggingCount);

        public abstract void onLoginHelperGetRemoteConfigFail(int localEventId, int loggingCount);

        public abstract void onLoginHelperGettingGcm(int localEventId, int loggingCount);

        public abstract void onLoginHelperGetGcmSuccess(int localEventId, int loggingCount);

        public abstract void onLoginHelperConnectingServer(int localEventId, int loggingCount);

        public abstract void onLoginHelperConnectServerSuccess(int localEventId, int loggingCount);

        public abstract void onLoginHelperLoggingIn(int localEventId, int loggingCount);

        public abstract void onLoggingOutServer(int localEventId, int logoutCount);

        public abstract void onLogOutServerSuccess(int localEventId, int logoutCount);

        public abstract void onLogOut(int localEventId);

    }

    // Forwards every event to all registered receivers on the main thread.
    public Receiver delegate = new Receiver() {

        @Override
        public void onNetworkConnectChange(final boolean isConnected) {
            // The log line is written on the calling thread before posting, so it appears before
            // any receiver sees the change.
            Log.get().i(TAG, "onNetworkConnectChange: " + isConnected);
            // A new Handler bound to the main looper is made on each call, and post only queues
            // the task. The loop below therefore runs later on the main thread. Tasks posted from
            // one thread run in the order they were posted.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The list is read when the task runs, not when it was posted. size() is
                    // checked on each pass, so a receiver added before or during the loop is also
                    // called for this event.
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onNetworkConnectChange(isConnected);
                    }
                }
            });
        }

        @Override
        public void onGetAllStreams(final int localEventId, final ArrayList<Stream> streams) {
            // Parameters are declared final because the anonymous Runnable captures them.
            // Receivers see exactly the values given to this call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        // The same streams list object goes to every receiver. A change one
                        // receiver makes to it is seen by every receiver called after it.
                        receivers.get(i).onGetAllStreams(localEventId, streams);
                    }
                }
            });
        }

        @Override
        public void onGetVideoStream(final int localEventId, final Stream stream, final String playlist) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        // stream and playlist are forwarded as given; this class does no null or
                        // content checks on them.
                        receivers.get(i).onGetVideoStream(localEventId, stream, playlist);
                    }
                }
            });
        }

        @Override
        public void onGetTopViewers(final int localEventId, final ArrayList<Stream> streams,
                                    final int type, final long start, final int count) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        // Calls the long-start overload, because start is a long in this method.
                        receivers.get(i).onGetTopViewers(localEventId, streams, type, start, count);
                    }
                }
            });
        }

        @Override
        public void onGetTopViewers(final int localEventId, final ArrayList<Stream> streams,
                                    final int type, final int start, final int count,
                                    final double lat, final double lng, final float delta) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        // Resolves to the eight-argument overload and carries lat, lng and delta
                        // through unchanged.
                        receivers.get(i).onGetTopViewers(localEventId, streams, type, start, count,
                                lat, lng, delta);
                    }
                }
            });
        }

        @Override
        public void onGetHot(final int localEventId, final ArrayList<Stream> streams,
                             final int type) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        // type is passed on as received; the hub does not interpret it.
                        receivers.get(i).onGetHot(localEventId, streams, type);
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
                        // Follow, unfollow and block each have their own callback. All three share
                        // this dispatch pattern with a single Stream argument.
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
        public void onLogin(final int localEventId, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLogin(localEventId, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onReceiveGPSService(final int localEventId, final GoogleMapService service) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        // The service object is handed to every receiver as the same reference.
                        receivers.get(i).onReceiveGPSService(localEventId, service);
                    }
                }
            });
        }

        @Override
        public void onLocationChange(final int localEventId, final Location location) {
            // Only this method and onNetworkConnectChange log before posting. The string
            // concatenation formats the Location through its toString on the calling thread.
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
                        // mapType is forwarded unchecked, so any int value reaches the receivers.
                        receivers.get(i).onSettingMapType(localEventId, mapType);
                    }
                }
            });

        }

        @Override
        public void onLoginHelperFacebookFail(final int localEventId, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperFacebookFail(localEventId, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperFacebookSuccess(final int localEventId, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperFacebookSuccess(localEventId, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperLoggingFacebook(final int localEventId, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperLoggingFacebook(localEventId, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperGettingRemoteConfig(final int localEventId, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperGettingRemoteConfig(localEventId, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperGetRemoteConfigSuccess(final int localEventId, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperGetRemoteConfigSuccess(localEventId, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperGetRemoteConfigFail(final int localEventId, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperGetRemoteConfigFail(localEventId, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperGettingGcm(final int localEventId, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperGettingGcm(localEventId, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperGetGcmSuccess(final int localEventId, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperGetGcmSuccess(localEventId, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperConnectingServer(final int localEventId, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperConnectingServer(localEventId, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperConnectServerSuccess(final int localEventId, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperConnectServerSuccess(localEventId, loggingCount);
                    }
                }
            });
        }

        @Override
        public void onLoginHelperLoggingIn(final int localEventId, final int loggingCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoginHelperLoggingIn(localEventId, loggingCount);
                    }
                }
            });
        }

        // The logout steps pass logoutCount along in the same way the login steps pass
        // loggingCount.
        @Override
        public void onLoggingOutServer(final int localEventId, final int logoutCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLoggingOutServer(localEventId, logoutCount);
                    }
                }
            });
        }

        @Override
        public void onLogOutServerSuccess(final int localEventId, final int logoutCount) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).onLogOutServerSuccess(localEventId, logoutCount);
                    }
                }
            });
        }

        // Takes no count, so receivers get only the localEventId.
        @Override
        public void onLogOut(final int localEventId) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < receivers.size(); i++) {
                        // If a receiver throws, the exception leaves run() on the main thread, and
                        // the receivers after it are not called for this event.
                        receivers.get(i).onLogOut(localEventId);
                    }
                }
            });
        }

    };

}

/*
 * Shows a Google map where streams are plotted as clustered markers, and passes marker taps to the
 * parent HomeFragment. The layout is inflated once per instance and kept in v. onViewCreated
 * requests the map asynchronously. When the map is ready, it applies the saved map type and makes
 * a ClusterManager with MyRenderer the map's camera, marker and info-window listener, then starts
 * the first fetch. getAllStream does not touch the map directly: it broadcasts the result through
 * EventBroadcast, and the receiver registered here refills the cluster manager. The isGetting flag
 * stops overlapping fetches, and firstGetSuccess decides whether reconnects refetch and whether
 * errors show a toast.
 */
package com.brarolia.livemap.map;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.synerex.manager.FocusManager;
import com.synerex.manager.Global;
import com.synerex.manager.Utils;
import com.synerex.manager.log.Log;
import com.synerex.sovi.R;
import com.brarolia.livemap.AppFragment;
import com.brarolia.livemap.GoogleMapService;
import com.brarolia.livemap.data.Profile;
import com.brarolia.livemap.data.Server;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.home.HomeFragment;
import com.brarolia.livemap.map.renderer.MyRenderer;
import com.brarolia.livemap.utils.EventBroadcast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MapFragment extends AppFragment
        implements GoogleMap.OnMapClickListener, DefaultClusterRenderer.Delegate,
        ClusterManager.OnClusterClickListener<Stream>, ClusterManager.OnClusterInfoWindowClickListener<Stream>,
        ClusterManager.OnClusterItemClickListener<Stream>, ClusterManager.OnClusterItemInfoWindowClickListener<Stream> {
    private static final String TAG = MapFragment.class.getSimpleName();
    /**
     * Root view kept across onCreateView calls, so inflation, view binding, receiver registration
     * and listener setup each happen once per fragment instance.
     */
    View v;
    private GoogleMap googleMap;
    /**
     * Stays null until onMapReady runs; onGetAllStreams drops results and logs an error while it
     * is null.
     */
    private ClusterManager<Stream> clusterManager;
    private MyRenderer clusterRender;
    @Bind(R.id.map_fragment_btn_current_location)
    View btnCurrentLocation;
    @Bind(R.id.map_fragment_progress_refresh)
    View progressRefresh;
    SupportMapFragment mapFragment;

    /**
     * Set when a fetch starts and cleared in both the success and error callbacks; a refresh or
     * reconnect during a fetch is logged and ignored.
     */
    private boolean isGetting = false;
    /**
     * Becomes true on the first successful fetch and is never reset; after that, reconnects no
     * longer refetch and later errors show a toast.
     */
    private boolean firstGetSuccess = false;

    /**
     * Registered in onCreateView and unregistered in onDestroy; it reacts only to network changes,
     * stream lists, location changes and map-type settings.
     */
    private EventBroadcast.Receiver receiver = new EventBroadcast.Receiver() {

        @Override
        public void onNetworkConnectChange(boolean isConnected) {
            Log.get().i(TAG, "onNetworkChange: " + isConnected);
            if (isConnected) {
                // A reconnect only refetches if no fetch has succeeded yet, for example when the
                // first request failed while offline.
                if (!firstGetSuccess) {
                    Log.get().i(TAG, "onNetworkChange: not first get success, so getAllStream");
                    getAllStream();
                } else {
                    Log.get().i(TAG, "onNetworkChange: first get success, so not getAllStream");
                }
            }
        }

        @Override
        public void onGetAllStreams(int localEventId, ArrayList<Stream> streams) {
            // Results arriving after the fragment has lost its view are ignored.
            if (getView() != null) {
                if (clusterManager != null) {
                    // Each broadcast replaces the whole marker set instead of merging into it.
                    clusterManager.clearItems();
                    // Walks the list from the last index down to 0, so items go into the manager
                    // in reverse list order.
                    for (int i = streams.size() - 1; i >= 0; i--) {
                        Stream item = streams.get(i);
                        clusterManager.addItem(item);
                    }
                    Log.get().i(TAG, "onGetAllStreams: " + streams.size());
                    // Items added or cleared are only redrawn once cluster() re-runs the
                    // clustering.
                    clusterManager.cluster();
                } else {
                    Log.get().e(TAG, "onGetAllStreams: clusterManager null");
                }
            }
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
            long now = System.currentTimeMillis();
            Log.get().i(TAG, "onLocationChange: " + startTime + ", " + now + ", " + (now - startTime));
            // Center on the user only once, and only within the first minute after the view was created
            if (alreadyMove) {
                return;
            }
            // The limit converts to 60000 ms; a fix arriving 61 s after the view was first created
            // leaves the camera where it is.
            if (now - startTime > TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES)) {
                return;
            }
            // The flag is set before the googleMap check, so a fix that arrives while the map is
            // still loading uses up the single automatic move.
            alreadyMove = true;

            if (googleMap != null) {
                LatLng yourLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                CameraUpdate myLoc = CameraUpdateFactory.newLatLng(yourLatLng);
                // The pan takes 1500 ms and keeps the current zoom; both completion callbacks are
                // empty.
                googleMap.animateCamera(myLoc, 1500, new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                Log.get().e(TAG, "onLocationChange: googleMap null");
            }
        }

        @Override
        public void onSettingMapType(int localEventId, int mapType) {
            // Maps 0 to NONE, 1 to NORMAL, 2 to SATELLITE, 3 to TERRAIN and 4 to HYBRID, and any
            // other value to NONE, the same table onMapReady uses; the setting is ignored until
            // the map exists.
            if (googleMap != null) {
                switch (mapType) {
                    case 0:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                        break;
                    case 1:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case 2:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case 3:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    case 4:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    default:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                        break;
                }
            }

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
     * Time of the first view creation in milliseconds; onLocationChange measures its one-minute
     * window from here.
     */
    private long startTime = 0;
    /**
     * Never reset, so at most one automatic centering happens per fragment instance.
     */
    private boolean alreadyMove = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A later call, for example after the view was destroyed and recreated, returns the same
        // root without binding or registering again.
        if (v == null) {
            startTime = System.currentTimeMillis();
            v = inflater.inflate(R.layout.map_fragment, container, false);
            ButterKnife.bind(this, v);

            // Paired with the unregister calls in onDestroy rather than onDestroyView, matching
            // the once-per-instance setup above.
            EventBroadcast.getInstance(application).register(receiver);
            FocusManager.getInstance(activity).addToFocusList(this);

            // An empty listener still makes the root clickable, so taps on it are consumed there
            // instead of passing to views behind it.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            v.findViewById(R.id.map_fragment_btn_refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Online, it refetches. Offline, it asks a HomeFragment parent to prompt for
                    // internet; under any other parent it only shows a toast.
                    if (Utils.checkInternetConnection(activity)) {
                        getAllStream();
                    } else {
                        if (getParentFragment() instanceof HomeFragment) {
                            HomeFragment homeFragment = (HomeFragment) getParentFragment();
                            homeFragment.askOpenInternet();
                        } else {
                            Log.get().e(TAG, "onClick: Button Refresh: parent not HomeFragment");
                            Toast.makeText(application, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Same empty listener, so taps on the spinner are consumed and do nothing.
            progressRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            btnCurrentLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveToCurrentLocation();
                }
            });
        }
        return v;
    }

    /**
     * Pans to the location stored in Profile rather than a fresh fix; it runs on button taps and
     * once when the map becomes ready, and does nothing but log while googleMap is null.
     */
    private void moveToCurrentLocation() {
        if (googleMap != null) {
            LatLng yourLatLng = new LatLng(Profile.getInstance(application).location.getLatitude(), Profile.getInstance(application).location.getLongitude());
            CameraUpdate myLoc = CameraUpdateFactory.newLatLng(yourLatLng);
            googleMap.animateCamera(myLoc, 1500, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            Log.get().e(TAG, "onClick: Button Current Location: googleMap null");
        }
    }


    /**
     * Undoes the registrations made in the first onCreateView call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.get().i(TAG, "onDestroy");
        EventBroadcast.getInstance(application).unregister(receiver);
        FocusManager.getInstance(activity).removeFromFocusList(this);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false to report the back press as not handled by this fragment.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.get().i(TAG, "onViewCreated");
        // The map is requested only once; when the view is recreated, the existing googleMap and
        // its listeners are kept.
        if (googleMap == null) {
            // The child map fragment comes from the inflated map_fragment layout.
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gmap) {
                    // Stored first so receiver callbacks and moveToCurrentLocation can use the map
                    // from here on.
                    googleMap = gmap;

                    int mapType = Global.getInstance(application).settingMapType;
                    switch (mapType) {
                        case 0:
                            gmap.setMapType(GoogleMap.MAP_TYPE_NONE);
                            break;
                        case 1:
                            gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            break;
                        case 2:
                            gmap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            break;
                        case 3:
                            gmap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            break;
                        case 4:
                            gmap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            break;
                        default:
                            android.util.Log.e(TAG, "onViewCreated: google map: map type error");
                            gmap.setMapType(GoogleMap.MAP_TYPE_NONE);
                            break;
                    }

                    gmap.setOnMapClickListener(MapFragment.this);
                    moveToCurrentLocation();
                    // The cluster manager is created only here, so stream lists broadcast before
                    // this point are dropped by onGetAllStreams.
                    clusterManager = new ClusterManager<>(activity, gmap, true);
                    clusterRender = new MyRenderer(activity, gmap, clusterManager);
                    clusterManager.setRenderer(clusterRender);
                    clusterRender.setDelegate(MapFragment.this);
                    clusterManager.needShowCircle = false;
                    // The map sends camera changes, marker clicks and info-window clicks to the
                    // cluster manager, which re-clusters on camera moves and routes clicks to this
                    // fragment's cluster listeners set below.
                    gmap.setOnCameraChangeListener(clusterManager);
                    gmap.setOnMarkerClickListener(clusterManager);
                    gmap.setOnInfoWindowClickListener(clusterManager);
                    clusterManager.setOnClusterClickListener(MapFragment.this);
                    clusterManager.setOnClusterInfoWindowClickListener(MapFragment.this);
                    clusterManager.setOnClusterItemClickListener(MapFragment.this);
                    clusterManager.setOnClusterItemInfoWindowClickListener(MapFragment.this);
                    // The first fetch starts only after the cluster manager is wired, so its
                    // result has somewhere to go.
                    getAllStream();
                }
            });
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onAfterClusterItemRendered(Marker marker, ClusterItem clusterItem) {

    }

    @Override
    public void onAfterClusterRendered(Marker marker, Cluster cluster) {

    }

    /**
     * Copies the cluster's streams into a list for the parent HomeFragment. It returns false so
     * the click is not reported as consumed.
     */
    @Override
    public boolean onClusterClick(Marker marker, Cluster<Stream> cluster) {
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof HomeFragment) {
            HomeFragment homeFragment = (HomeFragment) fragment;
            ArrayList<Stream> streams = new ArrayList<>(cluster.getItems());
            homeFragment.onClusterInfoWindowClick(marker, streams);
        } else {
            Log.get().e(TAG, "onClusterInfoWindowClick: cannot find parent fragment");
        }
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Marker marker, Cluster<Stream> cluster) {

    }

    /**
     * A single marker is wrapped in a one-element list, so the parent gets the same shape of data
     * for one stream or a whole cluster.
     */
    @Override
    public boolean onClusterItemClick(Marker marker, Stream stream) {
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof HomeFragment) {
            HomeFragment homeFragment = (HomeFragment) fragment;
            ArrayList<Stream> streams = new ArrayList<>();
            streams.add(stream);
            homeFragment.onClusterInfoWindowClick(marker, streams);
        } else {
            Log.get().e(TAG, "onClusterInfoWindowClick: cannot find parent fragment");
        }
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(Marker marker, Stream stream) {

    }

    /**
     * Starts one server fetch at a time and shows the spinner while it runs. Results go through
     * EventBroadcast with a new event id, so every registered receiver gets them, including this
     * fragment's own.
     */
    private void getAllStream() {
        if (!isGetting) {
            isGetting = true;
            if (getView() != null) {
                // post queues the visibility change on the view's UI thread, whichever thread
                // called.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        progressRefresh.setVisibility(View.VISIBLE);
                    }
                });
            }
            Server.GetAllStreamDelegate getAllStreamDelegate = new Server.GetAllStreamDelegate() {
                @Override
                public void onGetAllStream(ArrayList<Stream> streams) {
                    // Set before broadcasting, so later reconnects stop triggering fetches.
                    firstGetSuccess = true;
                    EventBroadcast.getInstance(application).delegate.onGetAllStreams(Global.getInstance(application).makeNewEventId(), streams);
                    // Cleared only after the broadcast returns, so a refresh made inside a
                    // receiver during the broadcast is still blocked.
                    isGetting = false;
                    if (getView() != null) {
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                progressRefresh.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                @Override
                public void onError() {
                    if (getView() != null) {
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                // Failures before any success stay silent apart from the hidden
                                // spinner; a reconnect retries them in that case.
                                if (firstGetSuccess) {
                                    Toast.makeText(application, "Error", Toast.LENGTH_SHORT).show();
                                }
                                progressRefresh.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Cleared even when there is no view, so a later refresh or reconnect can
                    // start a new fetch.
                    isGetting = false;
                }
            };
            Server.getAllStream(getAllStreamDelegate);
        } else {
            // An overlapping request is dropped instead of queued; the running fetch's broadcast
            // will update the map.
            Log.get().e(TAG, "getAllStream: isGetting");
        }
    }
}

/*
 * Tests the app's GPS handling against Robolectric's shadow location manager. Each test grants or
 * withholds fine-location permission, starts the main activity through AppHost, reads the location
 * requests registered for the GPS provider, and feeds built fixes in with simulateLocation.
 * Results are read back from the shared Profile singleton, the map camera and the GoogleMapService
 * held by the application. The last test uses ReplacementServer to fail and then restore the
 * stream fetch, and checks which connectivity broadcasts lead to a refetch. The helpers look
 * things up through AppHost.application(), so they need the application that AppHost created.
 */
package com.brarolia.livemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;

import com.brarolia.livemap.data.Profile;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.synerex.manager.Global;
import com.synerex.sovi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.List;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Looked up on every call rather than cached, so it follows whichever application AppHost
     * holds at that moment.
     */
    private static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) AppHost.application().getSystemService(Context.LOCATION_SERVICE));
    }

    private static List<LocationRequest> requests() {
        // Returns only GPS-provider requests; an empty list means nothing was registered, which
        // the permission test relies on.
        return locationManager().getLocationRequests(LocationManager.GPS_PROVIDER);
    }

    /**
     * Sets both the wall-clock time and the elapsed-realtime clock, so the fix is current by
     * either timestamp the receiving code may read.
     */
    private static Location fix(double lat, double lon, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void grantLocation() {
        // Grants only ACCESS_FINE_LOCATION; call it before starting the activity when the start
        // itself should register updates.
        shadowOf(AppHost.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void accurateFixesReachTheProfileAndTheFirstMovesTheMap() {
        grantLocation();
        MainActivity activity = AppHost.start().get();
        // Startup registers exactly one request, at the default interval.
        assertEquals(1, requests().size());
        assertEquals(Global.DEFAULT_GPS_INTERVAL, requests().get(0).getIntervalMillis());
        // a new interval reaches the running updates
        AppHost.application().getService().setRequestInterval(5000);
        // Still one request after the change, so the new interval replaces the running
        // registration instead of adding a second one.
        assertEquals(1, requests().size());
        assertEquals(5000, requests().get(0).getIntervalMillis());
        // Restores the default so that the letTimePass steps below match the registered interval.
        AppHost.application().getService().setRequestInterval(Global.DEFAULT_GPS_INTERVAL);

        Location fix = fix(35.0, 139.0, 20);
        locationManager().simulateLocation(fix);
        AppHost.idle();
        Profile profile = Profile.getInstance(AppHost.application());
        assertEquals(35.0, profile.location.getLatitude(), 0);
        // The profile keeps its own Location object rather than the instance handed to the
        // listener.
        assertNotSame(fix, profile.location);
        GoogleMap map = AppHost.map(activity);
        assertEquals(new LatLng(35.0, 139.0), map.getCameraPosition().target);
        assertEquals(35.0, AppHost.application().getService().getCurrentLocation().getLatitude(), 0);

        // only the first fix moves the map; a fix less accurate than the setting is dropped
        AppHost.letTimePass(Global.DEFAULT_GPS_INTERVAL);
        // Sent a full interval after the first fix, this accurate fix at (36, 140) updates the
        // profile but must leave the camera where the first fix put it.
        locationManager().simulateLocation(fix(36.0, 140.0, 20));
        AppHost.letTimePass(Global.DEFAULT_GPS_INTERVAL);
        // Accuracy is DEFAULT_GPS_ACCURACY + 1, just worse than the setting, so this fix is
        // dropped and the profile stays at latitude 36 instead of 50.
        locationManager().simulateLocation(fix(50.0, 10.0, Global.DEFAULT_GPS_ACCURACY + 1));
        AppHost.idle();
        assertEquals(36.0, profile.location.getLatitude(), 0);
        assertEquals(new LatLng(35.0, 139.0), map.getCameraPosition().target);
    }

    @Test
    public void theUpdateIntervalIsClampedAndNothingIsAskedWithoutPermission() {
        AppHost.start();
        // Without the permission, the started app registers no GPS request at all.
        assertEquals(Collections.emptyList(), requests());

        grantLocation();
        GoogleMapService service = AppHost.application().getService();
        Global global = Global.getInstance(AppHost.application());
        global.settingUpdateGpsInterval = 5;
        // onConnected re-reads settingUpdateGpsInterval and registers again; the assertions show
        // the clamp, with 5 raised to 10 and 3600000 cut to 1800000.
        service.onConnected(null);
        assertEquals(10, requests().get(0).getIntervalMillis());
        global.settingUpdateGpsInterval = 3600000;
        service.onConnected(null);
        assertEquals(1800000, requests().get(0).getIntervalMillis());
    }

    @Test
    public void aReconnectFetchesTheMapAgainOnlyWhileNoListHasLoaded() throws Exception {
        ReplacementServer server = AppHost.startServer();
        server.setDown(true);
        MainActivity activity = AppHost.launch().get();
        final GoogleMap map = AppHost.map(activity);
        // With the server down, waits until the stream fetch has at least been tried.
        AppHost.waitFor("the failed fetch", () -> server.requests().contains("/fblive/getallstreams.php"));
        // The progress view hiding marks the end of the failed fetch; the server is restored only
        // after that.
        AppHost.waitFor("the fetch to end", () -> activity.findViewById(R.id.map_fragment_progress_refresh).getVisibility() != View.VISIBLE);

        server.setDown(false);
        // No list has loaded yet, so this connectivity broadcast triggers a new fetch, and four
        // markers appear once it succeeds.
        AppHost.application().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor("markers", () -> map.getMarkers().size() == 4);

        // Counts the fetches made so far, now that a list has loaded.
        int fetches = Collections.frequency(server.requests(), "/fblive/getallstreams.php");
        AppHost.application().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
        // The sleep and the second idle give any fetch started by the second broadcast time to
        // reach the server before the counts are compared.
        Thread.sleep(200);
        AppHost.idle();
        assertEquals(fetches, Collections.frequency(server.requests(), "/fblive/getallstreams.php"));
        // The count includes at least the failed fetch and the fetch made on reconnect.
        assertTrue(fetches >= 2);
    }
}

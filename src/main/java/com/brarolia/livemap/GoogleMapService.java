/*
 * Background service that owns the Google Play services location client and feeds filtered fused
 * location fixes into EventBroadcast. onCreate runs the application's one-time setup and builds
 * the client, and onStartCommand connects it. onConnected then turns the configured GPS interval
 * into a location request and subscribes this service to updates. Each fix must pass an accuracy
 * check before it is broadcast with a fresh event id. The client and the request are static, so
 * they outlive a single service instance; callers in the same process reach the instance through
 * MapBinder.
 */
package com.brarolia.livemap;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.synerex.manager.Global;
import com.brarolia.livemap.utils.EventBroadcast;

import java.util.concurrent.TimeUnit;

public class GoogleMapService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = GoogleMapService.class.getSimpleName();
    /**
     * Static, so it is shared by every instance in the process. onDestroy never clears it, so a
     * recreated service finds it already built.
     */
    private static GoogleApiClient mGoogleApiClient;
    /**
     * Created on the first onConnected and reused after that; later calls only update its
     * intervals.
     */
    private static LocationRequest REQUEST = null;
    private boolean isRunning = false;
    private final IBinder mBinder = new MapBinder();

    /**
     * Returns null when the client is not built, when location permission is missing, or when the
     * fused provider has no last fix.
     */
    public Location getCurrentLocation() {
        Location lastLocation = null;
        Log.i(TAG, "Get Current location");
        if (mGoogleApiClient == null) {
            Log.i(TAG, "Google Api Client Null");
        } else if (hasLocationPermission()) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        return lastLocation;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        isRunning = true;

        ApplicationContextProvider contextProvider = (ApplicationContextProvider) getApplication();
        // Runs the application setup first; ApplicationContextProvider guards it, so a second call
        // only logs.
        contextProvider.initApplication();
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        } else {
            Log.e(TAG, "GoogleApiClient != null");
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: (" + intent + ", ");
        // Relies on onCreate having built the client. It connects only when the client is neither
        // connected nor connecting, so repeated start commands do not issue a second connect.
        // START_STICKY asks the system to recreate the service after it is killed.
        if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            Log.i(TAG, "Google Api Client not connected!");
            mGoogleApiClient.connect();
        } else {
            Log.i(TAG, "Google Api Client already connect!");
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind: " + intent);
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Only the flag changes here; the client stays connected and location updates stay
        // registered.
        isRunning = false;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "onConnected: " + bundle);


        // The value is used in milliseconds and held between 10 ms and 30 minutes: 5 becomes 10,
        // 3,600,000 becomes 1,800,000, and 60,000 is kept.
        long interval = Global.getInstance(getApplication()).settingUpdateGpsInterval;
        Log.i(TAG, "onConnected: gps update interval: " + interval);
        if (interval < 10) {
            interval = 10;
        } else if (interval >= TimeUnit.MILLISECONDS.convert(30, TimeUnit.MINUTES)) {
            interval = TimeUnit.MILLISECONDS.convert(30, TimeUnit.MINUTES);
        }
        Log.i(TAG, "onConnected: gps update interval 1: " + interval);
        // The fastest interval equals the interval, so updates never arrive faster than the
        // requested rate. A smallest displacement of 1 m drops fixes that moved less than that.
        if (REQUEST == null) {
            REQUEST = LocationRequest.create() //standard GMS LocationRequest
                    .setInterval(interval)
                    .setFastestInterval(interval)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setSmallestDisplacement(1); // 1 meters;
        } else {
            REQUEST.setFastestInterval(interval);
            REQUEST.setInterval(interval);
        }

        // Without fine or coarse permission no updates are requested and the service sends
        // nothing; with the check in place, requestLocationUpdates is not reached without
        // permission, so it cannot throw SecurityException for that reason.
        if (hasLocationPermission()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
        }
    }

    /**
     * REQUEST is null until the first onConnected, so call this only after that. No clamping is
     * applied here. Running updates are requested again, so the new interval takes effect.
     */
    public void setRequestInterval(long interval) {
        REQUEST.setFastestInterval(interval);
        REQUEST.setInterval(interval);
        if (mGoogleApiClient.isConnected() && hasLocationPermission()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
        }
    }

    /**
     * Either fine or coarse location permission is enough.
     */
    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "onConnectionFailed: " + connectionResult);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "onLocationChanged: (" + location + ", " + location.getProvider() + ", " + location.getBearing() + ")");
        // Only fixes strictly better than the configured accuracy pass. With a threshold of 20, a
        // fix accurate to 15 m is broadcast, while 20 m or 30 m is logged and dropped.
        if (location.getAccuracy() < Global.getInstance(getApplication()).settingUpdateGpsAccuracy) {
            EventBroadcast.getInstance(getApplication()).delegate.onLocationChange(Global.getInstance(getApplication()).makeNewEventId(), location);
        } else {
            Log.e(TAG, "onLocationChanged: location not accurate: " + location.getAccuracy());
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind: " + intent);
        return super.onUnbind(intent);
    }

    /**
     * Local binder that works only for clients in the same process; they cast it and call
     * getService to get this instance directly.
     */
    public class MapBinder extends Binder {

        public GoogleMapService getService() {
            return GoogleMapService.this;
        }
    }
}

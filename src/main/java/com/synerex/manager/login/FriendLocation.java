/*
 * Extends the platform Location with a sentinel value, UNKNOWN, which both constructors put in
 * latitude and longitude until real coordinates are set. Helpers copy, refresh and compare
 * locations and move them to and from a flat JSON object. Friend uses copyOf and convertToJSON to
 * copy and serialize its lastLocation. createFromJSON reads back the keys convertToJSON writes,
 * leaves any missing one at its default and uses LastUpdateTimeZone only for logging.
 */
package com.synerex.manager.login;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.synerex.manager.Global;


import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class FriendLocation extends Location {

    private static final String TAG = FriendLocation.class.getSimpleName();
    public static final int DEFAULT_SHARE_LOCATION = 0;
    /**
     * 361 lies outside both valid ranges (latitude ±90, longitude ±180), so it cannot match a real
     * fix.
     */
    public static final double UNKNOWN = 361.0;

    public FriendLocation(String provider) {
        super(provider);
        setLatitude(UNKNOWN);
        setLongitude(UNKNOWN);
    }

    /**
     * super(location) copies the given fix, but its coordinates are then replaced by UNKNOWN, so
     * only the other fields carry over.
     */
    public FriendLocation(Location location) {
        super(location);
        setLatitude(UNKNOWN);
        setLongitude(UNKNOWN);
    }

    /**
     * Compares the coordinates alone with exact ==, ignoring time, accuracy and provider. Two
     * locations still at UNKNOWN count as equal, and neither argument may be null.
     */
    public static boolean isEqual(FriendLocation location1, FriendLocation location2) {
        return location1.getLatitude() == location2.getLatitude() && location1.getLongitude() == location2.getLongitude();
    }

    /**
     * A null old yields a location with provider "" and UNKNOWN coordinates. Otherwise eight
     * fields are copied; elapsedRealtimeNanos is not among them, so the copy keeps the fresh
     * object's value.
     */
    public static FriendLocation copyOf(FriendLocation old) {
        FriendLocation newLocation = new FriendLocation(old != null ? old.getProvider() : "");

        if (old != null) {
            newLocation.setProvider(old.getProvider());
            newLocation.setLatitude(old.getLatitude());
            newLocation.setLongitude(old.getLongitude());
            newLocation.setAltitude(old.getAltitude());
            newLocation.setAccuracy(old.getAccuracy());
            newLocation.setBearing(old.getBearing());
            newLocation.setSpeed(old.getSpeed());
            newLocation.setTime(old.getTime());
        } else {
            Log.e(TAG, "copyOf: old null");
        }

        return newLocation;
    }

    /**
     * Refreshes this object in place from the same eight fields copyOf uses. A null location is
     * only logged and leaves the values unchanged.
     */
    public void update(Location location) {
        if (location == null)
        {
            Log.e(TAG, "update: null");
        } else {
            setProvider(location.getProvider());
            setLatitude(location.getLatitude());
            setLongitude(location.getLongitude());
            setAltitude(location.getAltitude());
            setAccuracy(location.getAccuracy());
            setBearing(location.getBearing());
            setSpeed(location.getSpeed());
            setTime(location.getTime());
        }
    }

    /**
     * LastUpdate is the fix's epoch time, the same instant in every zone; the sender's zone travels
     * with it.
     */
    public JSONObject convertToJSON() {
        // All puts share one try, so if any put fails (org.json rejects NaN and infinite numbers),
        // the keys after it are left out and the partial object is still returned.
        JSONObject jsRet = new JSONObject();
        try {
            jsRet.put("Provider", getProvider());
            jsRet.put("Latitude", getLatitude());
            jsRet.put("Longitude", getLongitude());
            jsRet.put("Altitude", getAltitude());
            jsRet.put("Accuracy", getAccuracy());
            jsRet.put("Speed", getSpeed());
            jsRet.put("LastUpdate", getTime());
            jsRet.put("LastUpdateTimeZone", Global.currentTimeZone);
            jsRet.put("Bearing", getBearing());
            // getElapsedRealtimeNanos exists only from API 17, so older devices send no
            // ElapsedRealtimeNanos key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                jsRet.put("ElapsedRealtimeNanos", getElapsedRealtimeNanos());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsRet;
    }

    public static FriendLocation createFromJSON(JSONObject jsFriendLocation) {
        // Starts from UNKNOWN coordinates and provider "", so a missing Latitude or Longitude
        // leaves that coordinate at UNKNOWN.
        FriendLocation friendLocation = new FriendLocation("");

        if (!jsFriendLocation.isNull("Provider")) {
            try {
                friendLocation.setProvider(jsFriendLocation.getString("Provider"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createFromJSON: Provider null");
        }

        if (!jsFriendLocation.isNull("Latitude")) {
            try {
                friendLocation.setLatitude(jsFriendLocation.getDouble("Latitude"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createFromJSON: Latitude null");
        }

        if (!jsFriendLocation.isNull("Longitude")) {
            try {
                friendLocation.setLongitude(jsFriendLocation.getDouble("Longitude"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createFromJSON: Longitude null");
        }

        if (!jsFriendLocation.isNull("Altitude")) {
            try {
                friendLocation.setAltitude(jsFriendLocation.getDouble("Altitude"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createFromJSON: Altitude null");
        }

        if (!jsFriendLocation.isNull("Accuracy")) {
            try {
                // JSON numbers come back as double and are narrowed to the float the setter takes.
                friendLocation.setAccuracy((float) jsFriendLocation.getDouble("Accuracy"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createFromJSON: Accuracy null");
        }

        if (!jsFriendLocation.isNull("Speed")) {
            try {
                friendLocation.setSpeed((float) jsFriendLocation.getDouble("Speed"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createFromJSON: Speed null");
        }

        // A missing LastUpdate defaults to now. A missing zone defaults to the local zone.
        long time = System.currentTimeMillis();
        // timeZone is used only in the log line below, and nothing stored depends on it.
        long timeZone = Global.currentTimeZone;
        if (!jsFriendLocation.isNull("LastUpdate")) {
            try {
                time = jsFriendLocation.getLong("LastUpdate");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createFromJSON: LastUpdate null");
        }

        if (!jsFriendLocation.isNull("LastUpdateTimeZone")) {
            try {
                // Read as int, in whole hours.
                timeZone = jsFriendLocation.getInt("LastUpdateTimeZone");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createFromJSON: LastUpdateTimeZone null");
        }

        // LastUpdate is epoch time, which no zone changes, so it is kept as sent.
        friendLocation.setTime(time);
        Log.i(TAG, "createFromJSON: Time: " + friendLocation.getTime() + ", sender's zone: " + timeZone);

        if (!jsFriendLocation.isNull("Bearing")) {
            try {
                friendLocation.setBearing((float) jsFriendLocation.getDouble("Bearing"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createFromJSON: Bearing null");
        }

        // ElapsedRealtimeNanos is read only on API 17 and up, matching convertToJSON; on older
        // devices the key is ignored even if present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!jsFriendLocation.isNull("ElapsedRealtimeNanos")) {
                try {
                    friendLocation.setElapsedRealtimeNanos(jsFriendLocation.getLong("ElapsedRealtimeNanos"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "createFromJSON: ElapsedRealtimeNanos null");
            }
        }
        return friendLocation;
    }

    /**
     * Returns true when either coordinate equals UNKNOWN or the pair is exactly (90, 1). LatLng
     * clamps latitude to ±90 and wraps longitude into [-180, 180), so LatLng(361, 361) becomes
     * (90, 1) and is caught by the last test. latLng must be non-null.
     */
    public static boolean isUnknown(LatLng latLng) {
        return latLng.latitude == UNKNOWN || latLng.longitude == UNKNOWN || (latLng.latitude == 90d  && latLng.longitude == 1d);
    }
}

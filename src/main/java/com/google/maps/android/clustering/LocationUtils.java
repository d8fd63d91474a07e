/*
 * Helpers for map points and Android Location objects: a test that marks a LatLng as unknown, and
 * two ways to copy a Location's fields, one into a new object and one into an existing object.
 */
package com.google.maps.android.clustering;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class LocationUtils {
	/**
	 * 361 lies outside every valid latitude and longitude, so it can mark a coordinate that has
	 * not been set.
	 */
	public final static double UNKNOWN = 361;

	public static boolean isUnknown(LatLng point) {
		// The exact pair of latitude 90 and longitude 1 also counts as unknown, as does either
		// coordinate equal to UNKNOWN.
		return point.latitude == UNKNOWN || point.longitude == UNKNOWN || (point.latitude == 90 && point.longitude == 1);
	}

	public static Location copyOf(Location old) {
		final Location location = new Location(old.getProvider());
		location.setLatitude(old.getLatitude());
		location.setProvider(old.getProvider());
		location.setLatitude(old.getLatitude());
		location.setLongitude(old.getLongitude());
		location.setAltitude(old.getAltitude());
		location.setAccuracy(old.getAccuracy());
		location.setBearing(old.getBearing());
		location.setSpeed(old.getSpeed());
		location.setTime(old.getTime());
		return location;
	}

	/**
	 * Overwrites update in place with old's provider, position, altitude, accuracy, bearing, speed
	 * and time; no new object is made.
	 */
	public static void copyOf(Location update, Location old) {
		update.setLatitude(old.getLatitude());
		update.setProvider(old.getProvider());
		update.setLatitude(old.getLatitude());
		update.setLongitude(old.getLongitude());
		update.setAltitude(old.getAltitude());
		update.setAccuracy(old.getAccuracy());
		update.setBearing(old.getBearing());
		update.setSpeed(old.getSpeed());
		update.setTime(old.getTime());
	}
}

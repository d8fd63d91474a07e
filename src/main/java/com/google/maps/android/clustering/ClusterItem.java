/*
 * Supplies the position used for grid grouping and marker placement, along with accuracy, identity
 * and location-time data for whoever draws the item.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * A person or thing shown on the map, grouped with its neighbours by ClusterManager.
 */
public interface ClusterItem {
	LatLng getPosition();

	float getAccuracy();

	String getUserId();

	String getName();

	String getAvatarUrl();

	long getLocationTime();
}

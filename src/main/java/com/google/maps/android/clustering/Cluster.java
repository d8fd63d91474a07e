/*
 * Holds the items ClusterManager put into one grid cell, in the order they were added. getPosition
 * reads the first item, so it throws on an empty cluster; ClusterManager never creates one without
 * adding an item. add is package-private, so only the clustering package fills clusters.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Items that lie close together at the current zoom, shown at the position of the first one.
 */
public class Cluster<T extends ClusterItem> {
	private final List<T> items = new ArrayList<T>();

	public LatLng getPosition() {
		return items.get(0).getPosition();
	}

	public Collection<T> getItems() {
		return items;
	}

	public int getSize() {
		return items.size();
	}

	void add(T item) {
		items.add(item);
	}
}

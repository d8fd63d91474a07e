/*
 * Turns each set of clusters from ClusterManager into map markers. All previous markers are
 * removed, then each group is drawn either as one marker or as one marker per item. Each new
 * marker is recorded against its cluster or item so clicks can be traced back. Subclasses set a
 * marker's look in the onBefore hooks, which run before it is added. The optional delegate sees
 * each marker once it is on the map and recorded.
 */
package com.google.maps.android.clustering.view;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Puts one marker on the map for each cluster that should render as a cluster, and one for each
 * item of the others, replacing the markers of the previous rendering.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {

	public interface Delegate {
		void onAfterClusterItemRendered(Marker marker, ClusterItem clusterItem);

		void onAfterClusterRendered(Marker marker, Cluster cluster);
	}

	/**
	 * Kept for subclasses; the constructor's clusterManager argument is not stored.
	 */
	protected final Activity context;
	private final GoogleMap map;
	private Delegate delegate;
	/**
	 * Keyed by marker and rebuilt on every onClustersChanged, so lookups reflect only the latest
	 * rendering.
	 */
	private final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<Marker, Cluster<T>>();
	private final Map<Marker, T> itemMarkers = new HashMap<Marker, T>();

	public DefaultClusterRenderer(Activity context, GoogleMap map, ClusterManager<T> clusterManager) {
		this.context = context;
		this.map = map;
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
	}

	protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
	}

	/**
	 * A cluster of one item is drawn as that item's own marker instead.
	 */
	protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
		return cluster.getSize() > 1;
	}

	public void onClustersChanged(Collection<Cluster<T>> clusters) {
		// Old markers come off the map before the maps are cleared; clearing first would lose the
		// only references to markers still showing.
		for (Marker marker : clusterMarkers.keySet()) {
			marker.remove();
		}
		for (Marker marker : itemMarkers.keySet()) {
			marker.remove();
		}
		clusterMarkers.clear();
		itemMarkers.clear();
		for (Cluster<T> cluster : clusters) {
			if (shouldRenderAsCluster(cluster)) {
				// A cluster marker sits at its first item's position.
				MarkerOptions markerOptions = new MarkerOptions().position(cluster.getPosition());
				// The hook edits the options before addMarker, so the marker is created with its
				// final look.
				onBeforeClusterRendered(cluster, markerOptions);
				Marker marker = map.addMarker(markerOptions);
				clusterMarkers.put(marker, cluster);
				if (delegate != null) {
					// The marker is already recorded, so getCluster resolves it from inside the
					// delegate.
					delegate.onAfterClusterRendered(marker, cluster);
				}
			} else {
				for (T item : cluster.getItems()) {
					MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
					onBeforeClusterItemRendered(item, markerOptions);
					Marker marker = map.addMarker(markerOptions);
					itemMarkers.put(marker, item);
					if (delegate != null) {
						delegate.onAfterClusterItemRendered(marker, item);
					}
				}
			}
		}
	}

	public Cluster<T> getCluster(Marker marker) {
		return clusterMarkers.get(marker);
	}

	public T getClusterItem(Marker marker) {
		return itemMarkers.get(marker);
	}
}

/*
 * Keeps a list of items and regroups them on each cluster() call. Each position is projected to
 * world pixels at the camera's zoom and bucketed into square cells. The groups are then handed to
 * the renderer, which places the markers. The renderer must be set before cluster(), any camera
 * change or any marker click, because all three paths call it. Camera changes regroup only when
 * the zoom differs from the last clustered one. Marker and info-window clicks are resolved through
 * the renderer's marker maps to a cluster or a single item, and passed to the matching listener.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the items that fall into the same square of GRID_SIZE pixels at the map's current zoom,
 * hands the groups to the renderer, and routes marker clicks to the listeners.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
	/**
	 * Cell edge in world pixels: at a given zoom, items inside the same 100x100 pixel square
	 * become one cluster.
	 */
	private static final int GRID_SIZE = 100;

	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Marker marker, Cluster<T> cluster);
	}

	public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
		void onClusterInfoWindowClick(Marker marker, Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(Marker marker, T item);
	}

	public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
		void onClusterItemInfoWindowClick(Marker marker, T item);
	}

	/**
	 * Whether accuracy circles are wanted around the items; DefaultClusterRenderer draws none.
	 */
	public boolean needShowCircle;

	private final GoogleMap map;
	private final List<T> items = new ArrayList<T>();
	private DefaultClusterRenderer<T> renderer;
	/**
	 * Map zooms are never negative, so -1 makes the first camera change after construction always
	 * cluster.
	 */
	private float clusteredZoom = -1;
	private OnClusterClickListener<T> onClusterClickListener;
	private OnClusterInfoWindowClickListener<T> onClusterInfoWindowClickListener;
	private OnClusterItemClickListener<T> onClusterItemClickListener;
	private OnClusterItemInfoWindowClickListener<T> onClusterItemInfoWindowClickListener;

	/**
	 * The context is not kept; only the map and the circle flag are stored.
	 */
	public ClusterManager(Context context, GoogleMap map, boolean needShowCircle) {
		this.map = map;
		this.needShowCircle = needShowCircle;
	}

	public void setRenderer(DefaultClusterRenderer<T> renderer) {
		this.renderer = renderer;
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		onClusterClickListener = listener;
	}

	public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
		onClusterInfoWindowClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		onClusterItemClickListener = listener;
	}

	public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
		onClusterItemInfoWindowClickListener = listener;
	}

	/**
	 * A new item shows only after the next cluster() call or zoom change.
	 */
	public void addItem(T item) {
		items.add(item);
	}

	/**
	 * Markers already on the map stay until the next cluster() call, which renders an empty set
	 * and removes them.
	 */
	public void clearItems() {
		items.clear();
	}

	/**
	 * Regroups every item at the current zoom and renders the groups.
	 */
	public void cluster() {
		// The zoom is recorded so onCameraChange can skip moves that keep it.
		clusteredZoom = map.getCameraPosition().zoom;
		// World width in pixels: a 256-pixel tile doubled per zoom level. Zoom 2 gives 1024, and
		// fractional zooms fall in between.
		double worldSize = 256 * Math.pow(2, clusteredZoom);
		// LinkedHashMap keeps the clusters in the order their first item was seen, so render order
		// follows the item list.
		Map<String, Cluster<T>> cells = new LinkedHashMap<String, Cluster<T>>();
		for (T item : items) {
			LatLng position = item.getPosition();
			// Mercator x: longitude -180 maps to 0 and 180 maps to worldSize. At zoom 2, longitude
			// 0 gives 512.
			double x = (position.longitude / 360 + 0.5) * worldSize;
			double sin = Math.sin(Math.toRadians(position.latitude));
			// Mercator y, growing southward from 0 at the top edge. Latitude 0 gives sin 0, log 0,
			// so y is worldSize/2: 512 at zoom 2.
			double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
			// The key joins column and row. With x 512 and y 512 and a GRID_SIZE of 100, the key
			// is "5:5".
			String cell = (long) Math.floor(x / GRID_SIZE) + ":" + (long) Math.floor(y / GRID_SIZE);
			Cluster<T> cluster = cells.get(cell);
			if (cluster == null) {
				cluster = new Cluster<T>();
				cells.put(cell, cluster);
			}
			cluster.add(item);
		}
		// The renderer replaces every marker each time, even when the grouping is unchanged.
		renderer.onClustersChanged(cells.values());
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Exact float comparison: any zoom change, however small, regroups, while pans and tilts
		// at the same zoom do not.
		if (cameraPosition.zoom != clusteredZoom) {
			cluster();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Each marker the renderer adds goes into only one of its two maps, so checking clusters
		// first cannot hide an item.
		Cluster<T> cluster = renderer.getCluster(marker);
		if (cluster != null) {
			// Returning false lets the map apply its default click handling, and a missing
			// listener counts as false.
			return onClusterClickListener != null && onClusterClickListener.onClusterClick(marker, cluster);
		}
		T item = renderer.getClusterItem(marker);
		// Markers the renderer did not make resolve to null here and are left to the map.
		return item != null && onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(marker, item);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Cluster<T> cluster = renderer.getCluster(marker);
		T item = renderer.getClusterItem(marker);
		// For a cluster marker with no cluster listener, the else branch sees a null item, so
		// nothing is called.
		if (cluster != null && onClusterInfoWindowClickListener != null) {
			onClusterInfoWindowClickListener.onClusterInfoWindowClick(marker, cluster);
		} else if (item != null && onClusterItemInfoWindowClickListener != null) {
			onClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(marker, item);
		}
	}
}

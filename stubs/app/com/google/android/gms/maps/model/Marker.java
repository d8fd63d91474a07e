// Stand-in for the Maps SDK's Marker (the map renderer is not rebuilt): a marker held by the
// stand-in GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mapMarkers;
    private final MarkerOptions options;

    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        // The options are held, not copied, so later changes to them show in this marker; Maps SDK
        // markers take their values once.
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    /** Stand-in accessor: the icon the marker was added with. */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}

// Stand-in for the Maps SDK's BitmapDescriptor (the map renderer is not rebuilt): holds the bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in accessor: the image the marker shows. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}

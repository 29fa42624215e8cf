/* Stand-in for Play services maps (see maps/GoogleMap): makes marker icons. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    /** The icon is the bitmap itself, drawn whenever the map draws: the caller keeps it unrecycled. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}

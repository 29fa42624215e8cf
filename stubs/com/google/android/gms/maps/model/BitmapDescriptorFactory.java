/* Stand-in for Play services maps (see maps/GoogleMap): makes marker icons. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    /** The icon keeps its own copy, so the caller may recycle the bitmap. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) return new BitmapDescriptor(null);
        Bitmap.Config config = image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888;
        return new BitmapDescriptor(image.copy(config, false));
    }
}

/* Stand-in for Play services maps (see maps/GoogleMap): what a new marker starts with. */
package com.google.android.gms.maps.model;

/**
 * Only position here, unlike Play services' MarkerOptions.
 */
public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}

/* Stand-in for Play services maps (see maps/GoogleMap): the box the map view shows. */
package com.google.android.gms.maps.model;

/**
 * Holds only latLngBounds; Play services' VisibleRegion also gives the four corner points.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}

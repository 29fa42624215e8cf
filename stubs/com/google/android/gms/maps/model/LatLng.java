/* Stand-in for Play services maps (see maps/GoogleMap): a point in degrees. */
package com.google.android.gms.maps.model;

/**
 * No equals or hashCode here, unlike Play services' LatLng.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    /** Latitude is clamped to [-90, 90] and longitude wrapped into [-180, 180). */
    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }
}

/*
 * Stand-in for Play services maps (see maps/GoogleMap): a marker on the stand-in map. Changes
 * redraw the map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class Marker {
    /** What a marker tells its map about itself. */
    public interface Host {
        void onMarkerChanged(Marker marker);

        void onMarkerRemoved(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);
    }

    private final Host host;
    /**
     * Fixed at creation: this stub has no setPosition, unlike Play services' Marker.
     */
    private final LatLng position;
    private Object tag;
    private BitmapDescriptor icon;
    private float zIndex;
    private boolean visible = true;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.onMarkerChanged(this);
    }

    /** The icon's bitmap, or null for the plain default marker. */
    public Bitmap getIconBitmap() {
        return icon == null ? null : icon.bitmap;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        host.onMarkerChanged(this);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) host.hideInfoWindow(this);
        host.onMarkerChanged(this);
    }

    public void remove() {
        host.onMarkerRemoved(this);
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }
}

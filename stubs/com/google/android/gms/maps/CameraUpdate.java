/* Stand-in for Play services maps (see GoogleMap): a camera move; a null target keeps the current one. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(position.target != null ? position.target : current.target, position.zoom);
    }
}

/*
 * Holds the state shared by map marker models: the wrapped data, its position, the placed marker
 * and two icon slots. recycle removes the marker from the map and empties the slots.
 */
package com.zaldanor.app.view.main.map.model

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

abstract class BaseMarkerModel<T: Any>(var model: T) {

    var bitmapDescriptors: Array<BitmapDescriptor?> = Array(2){null}

    var overlapAreaRatio: Double = 0.0

    var latLng: LatLng? = null

    open var marker: Marker? = null

    fun recycle() {
        marker?.remove()
        marker = null
        for (i in bitmapDescriptors.indices) {
            bitmapDescriptors[i] = null
        }
    }

}

/*
 * Wraps an item as a marker model that tracks selection and VIP ownership. Its visibility flag is
 * copied onto the marker when the flag changes and when a marker is attached, and missing
 * coordinates become 0.0.
 */
package com.zaldanor.app.view.main.map.model

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.mirivex.generatedAPI.api.model.Item

class PlantMarkerModel(item: Item) : BaseMarkerModel<Item>(item) {


    var selected: Boolean = false
    var visible: Boolean = true
        set(value) {
            field = value
            marker?.isVisible = visible
        }

    init {
        latLng = LatLng(item.latitude ?: 0.0, item.longitude ?: 0.0)
    }

    var isVip:Boolean = item.owner?.vipInfo?.isVip ?:false

    override var marker: Marker?
        get() = super.marker
        set(value) {
            super.marker = value
            // Without this, a marker attached while the model is hidden would appear on the map.
            value?.isVisible = visible
        }
}

/*
 * Wraps an item distribution as a marker, putting any missing coordinate at 0.0.
 */
package com.zaldanor.app.view.main.map.model

import com.google.android.gms.maps.model.LatLng
import com.mirivex.generatedAPI.api.model.ItemDistribution

class DistributionMarkerModel(model: ItemDistribution) : BaseMarkerModel<ItemDistribution>(model) {

    init {
        latLng = LatLng(model.latitude ?: 0.0, model.longitude ?: 0.0)
    }
}

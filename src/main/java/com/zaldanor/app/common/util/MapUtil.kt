/*
 * Supplies map helpers: a fallback location chosen by device region, great-circle distance between
 * two points, and a mapping between camera zoom values and four coarse scale levels. For distance,
 * degrees become radians, the haversine terms are combined and inverted into a central angle, and
 * the angle is scaled by the Earth radius.
 */
package com.zaldanor.app.common.util

import android.location.Location

import com.zaldanor.base.viewmodel.AppViewModel
import com.google.android.gms.maps.model.LatLng
import com.mirivex.generatedAPI.api.enums.DeviceRegion

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object MapUtil {
    /**
     * Mean Earth radius in meters; a central angle in radians multiplied by it gives the arc
     * length.
     */
    private var EARTH_RADIUS = 6371009.0

    fun getDefaultLocation(): Location {
        // Japan gets a fixed point labelled Tokyo; every other region falls back to one labelled
        // Washington.
        return when (AppViewModel.instance.getDeviceRegion()) {
            DeviceRegion.Japan -> {
                Location("Tokyo").apply {
                    latitude = 35.7056054065749
                    longitude = 139.7351211869047
                }
            }
            else -> {
                Location("Washington").apply {
                    latitude = 38.889931
                    longitude = -77.009003
                }
            }
        }
    }

    // Great-circle distance in meters (haversine formula).
    fun getDistance(from: LatLng, to: LatLng): Double {
        return computeAngleBetween(from, to) * EARTH_RADIUS
    }

    private fun computeAngleBetween(from: LatLng, to: LatLng): Double {
        return distanceRadians(
            Math.toRadians(from.latitude),
            Math.toRadians(from.longitude),
            Math.toRadians(to.latitude),
            Math.toRadians(to.longitude)
        )
    }

    private fun distanceRadians(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        // The inverse haversine of the combined term gives the central angle in radians.
        return arcHav(havDistance(lat1, lat2, lng1 - lng2))
    }

    private fun arcHav(x: Double): Double {
        return 2 * asin(sqrt(x))
    }

    private fun havDistance(lat1: Double, lat2: Double, dLng: Double): Double {
        // hav(angle) = hav(dLat) + cos(lat1) * cos(lat2) * hav(dLng), with all inputs in radians.
        return hav(lat1 - lat2) + hav(dLng) * cos(lat1) * cos(lat2)
    }

    private fun hav(x: Double): Double {
        val sinHalf = sin(x * 0.5)
        return sinHalf * sinHalf
    }

    fun getScaleLevel(zoom: Float): Int {
        // Bucket examples: zoom 5 gives 1, 9.5 gives 2, 11 gives 3, and 12 or above gives 4.
        return when {
            zoom < 7 -> 1
            zoom < 10 -> 2
            zoom < 12 -> 3
            else -> 4
        }
    }

    fun getScaledZoom(level: Int): Float {
        var zoom = 12f
        // Levels 3 and 4, and any unlisted value, all keep the default of 12.
        when (level) {
            1 -> zoom = 7f
            2 -> zoom = 10f
        }
        return zoom
    }
}

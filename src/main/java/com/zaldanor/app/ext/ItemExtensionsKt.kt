/*
 * Builds display strings for an Item. The location line falls back to a fixed resource string when
 * the place name or coordinates are missing. Otherwise it adds the distance from AppViewModel's
 * current location, or gives the bare place name when no current location is known. The status
 * values are fixed numbers that don't depend on the receiver.
 */
package com.zaldanor.app.ext

import android.location.Location
import com.zaldanor.app.R
import com.zaldanor.app.common.util.LocationUtil
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.utils.app.ResUtils
import com.mirivex.generatedAPI.api.model.Item

fun Item.getFormattedLocationDesc(): String {
    // Coordinates count as missing only when both are 0.0; latitude 0.0 with longitude 5.0 still
    // goes on to the distance branch.
    return if (this.location.isNullOrEmpty() || this.latitude == null || this.longitude == null || (this.latitude == 0.0 && this.longitude == 0.0)) {
        ResUtils.getString(R.string.text_somewhere_from_the_world)
    } else {
        AppViewModel.instance.location?.let { location ->
            val itemLocation = Location("itemLocation").apply {
                latitude = this@getFormattedLocationDesc.latitude
                longitude = this@getFormattedLocationDesc.longitude
            }
            // distanceTo gives metres as a Float, and toInt drops the fraction before formatting,
            // so 1234.9 becomes 1234.
            val distance = location.distanceTo(itemLocation)
            LocationUtil.formatDistance(distance.toInt()).let {
                ResUtils.getString(R.string.text_miles_away_format, this.location, it)
            }
        } ?: this.location
    }
}

fun Item.getFormattedUploadDesc(): String {
    return ResUtils.getString(R.string.item_detail_upload, this.uploadDateDescription)
}

val Item.STATUS_DEFAULT
    get() = 2

val Item.STATUS_CONFIRM
    get() = 1

val Item.STATUS_UNKNOWN
    get() = 0

// Property forms of the values above, for callers that use them so.
val Item.formattedLocationDesc: String
    /**
     * JvmName is needed because the default getter name would clash on the JVM with
     * getFormattedLocationDesc.
     */
    @JvmName("formattedLocationDescOf") get() = getFormattedLocationDesc()

val Item.formattedUploadDesc: String
    @JvmName("formattedUploadDescOf") get() = getFormattedUploadDesc()

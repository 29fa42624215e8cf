/*
 * Supplies the map's info window for plant markers. A single view, inflated once from the
 * application context, is refilled from the marker's tagged model each time the map asks for a
 * window. Markers tagged with anything else get null, which leaves the choice of window to the
 * map. The description shows the distance from the app's current location to the item, or a fixed
 * string when the item has no location.
 */
package com.zaldanor.app.view.main.map

import android.location.Location
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import com.zaldanor.app.R
import com.zaldanor.app.common.util.LocationUtil
import com.zaldanor.app.databinding.MapInfoWindowViewBinding
import com.zaldanor.app.view.main.map.model.PlantMarkerModel
import com.zaldanor.base.BaseApplication
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.utils.app.ResUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class NPInfoWindowAdapter : GoogleMap.InfoWindowAdapter {

    /**
     * One binding is shared by all markers, so the view always shows the marker rendered last.
     */
    private val binding = DataBindingUtil.inflate<MapInfoWindowViewBinding>(
            LayoutInflater.from(BaseApplication.getInstance()),
            R.layout.map_info_window_view, null, false)

    override fun getInfoWindow(marker: Marker?): View? {
        val tag = marker?.tag
        if (tag is PlantMarkerModel) {
            render(tag)
            return binding.root
        }
        return null
    }

    override fun getInfoContents(marker: Marker?): View? {
        // Only using the getInfoWindow method, so
        // we do not need to render the contents.
        return null
    }

    private fun render(itemModel: PlantMarkerModel) {
        val model = itemModel.model

        binding.tvName.text = model.name

        // There are three cases: an item with a location and coordinates shows a distance, the
        // same with no known device location shows empty text, and anything else shows the
        // fallback string.
        binding.tvDesc.text = if (!TextUtils.isEmpty(model.location) && model.latitude != null && model.longitude != null) {
            val location = AppViewModel.getInstance().location
            if (location == null) {
                ""
            } else {
                val loc = Location("ItemLocation").apply {
                    latitude = model.latitude!!
                    longitude = model.longitude!!
                }
                // distanceTo gives metres as a float, which is truncated to whole metres before
                // formatting.
                LocationUtil.formatDistance(location.distanceTo(loc).toInt())
            }
        } else {
            ResUtils.getString(R.string.text_somewhere_from_the_world)
        }

        binding.cardContainer.setBackgroundResource(if(itemModel.isVip) R.drawable.bg_map_item_left_goden else R.drawable.bg_map_item_left )
        // INVISIBLE rather than GONE keeps the leaf's space, so the card's layout is the same for
        // both kinds.
        binding.ivGoldenLeaf.visibility = if(itemModel.isVip ) View.VISIBLE else View.INVISIBLE

    }
}

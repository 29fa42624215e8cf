/*
 * Builds Google Maps marker icons by inflating a marker layout, filling in a plant bitmap, a
 * border and an optional count badge, then rendering the laid-out view to a bitmap. Both public
 * builders feed one private routine, which picks the selected or unselected half of the layout and
 * hands the root view to a renderer that measures, lays out and snapshots it. A separate helper
 * rounds counts down into short badge labels.
 */
package com.zaldanor.app.view.main.map

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import com.zaldanor.app.R
import com.zaldanor.app.databinding.MapMarkerViewBinding
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

object MapViewUtil {

    /**
     * Passes a null count, so the count badge is never shown on an item marker.
     */
    fun getPlantItemMarker(context: Context, bitmap: Bitmap?, selected: Boolean, isVip: Boolean): BitmapDescriptor? {
        return getPlantMarker(context, bitmap, null, selected, isVip)
    }

    /**
     * Distribution markers are always drawn unselected, with the plain border.
     */
    fun getPlantDistributionMarker(context: Context, bitmap: Bitmap?, count: String): BitmapDescriptor? {
        return getPlantMarker(context, bitmap, count, false, false)
    }

    private fun getPlantMarker(context: Context, bitmap: Bitmap?, count: String?, selected: Boolean, isVip: Boolean): BitmapDescriptor? {
        val binding = DataBindingUtil.inflate<MapMarkerViewBinding>(
            LayoutInflater.from(context), R.layout.map_marker_view, null, false
        )
        // Only the half matching selected gets its border and image and is made visible; the other
        // half keeps whatever the layout declares.
        if (selected) {
            binding.itemViewSel.setBackgroundResource(
                if (isVip) R.drawable.icon_flower_border_gold_sel else R.drawable.icon_flower_border_sel)
            binding.itemViewSel.visibility = View.VISIBLE
            if (bitmap == null) {
                binding.ivItemFlowerSel.setImageResource(R.drawable.map_default_marker)
            } else {
                binding.ivItemFlowerSel.setImageBitmap(bitmap)
            }
        } else {
            binding.itemView.setBackgroundResource(
                if (isVip) R.drawable.icon_flower_border_gold else R.drawable.icon_flower_border)
            binding.itemView.visibility = View.VISIBLE
            if (bitmap == null) {
                binding.ivItemFlower.setImageResource(R.drawable.map_default_marker)
            } else {
                binding.ivItemFlower.setImageBitmap(bitmap)
            }
        }
        // isEmpty treats null and "" alike, so the badge is shown only for a non-empty count.
        if (!TextUtils.isEmpty(count)) {
            binding.distributionCount.visibility = View.VISIBLE
            binding.textDistributionCount.text = count
        }
        return createBitmapDescriptorFromView(binding.root)
    }

    private fun createBitmapDescriptorFromView(view: View?): BitmapDescriptor? {
        if (view == null) {
            return null
        }
        // The view is never attached to a window, so it is measured UNSPECIFIED to take its
        // natural content size before it is laid out at the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.buildDrawingCache()
        val bitmap = view.getDrawingCache()
        // The icon keeps its own copy, since the map draws it later and the cache is recycled here.
        val markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap?.copy(Bitmap.Config.ARGB_8888, false))
        bitmap?.recycle()
        view.destroyDrawingCache()
        return markerIcon
    }


    fun formatDistributionCount(count: Int): String {
        // Values above 9999 are capped; for example, 10000 becomes "9999+".
        if (count > 9999) {
            return "9999+"
        }

        var result = 0
        // Keeps only the leading digit: 4567 becomes "4000+", 250 becomes "200+" and 37 becomes
        // "30+", while 0 to 9 and negatives leave result at 0 and print as the plain number.
        if (count >= 1000) {
            result = count / 1000 * 1000
        } else if (count >= 100) {
            result = count / 100 * 100
        } else if (count >= 10) {
            result = count / 10 * 10
        }

        return if (result > 0) "$result+" else count.toString()
    }
}

/*
 * Shows the wallpaper list as a titled tab and opens the gallery when an image is tapped. It
 * passes the tapped position and a copy of the current list, nested in a bundle.
 */
package com.zaldanor.app.view.main

import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf

import com.zaldanor.app.R
import com.zaldanor.app.ext.start
import com.zaldanor.app.view.gallery.BaseWallpaperListFragment
import com.zaldanor.app.view.gallery.GalleryActivity

import java.io.Serializable

class WallpaperTabFragment : BaseWallpaperListFragment() {

    override fun initToolbar() {
        binding.naviBar.toolbarTitle.setText(R.string.wallpaper_title)
        binding.naviBar.toolbarTitle.setVisibility(View.VISIBLE)
    }

    override fun onWallpaperImageOpenClick(position: Int) {
        val bundle=Bundle()
        bundle.putSerializable("arg_position", position)
        // toList copies dataList, so later changes to the adapter's list do not alter what the
        // gallery receives.
        bundle.putSerializable("arg_datalist", vm.dataList.toList() as Serializable)

        // Position and list sit inside the nested "arg_Bundle", alongside the fixed page value 1.
        start(GalleryActivity::class.java, bundleOf("arg_page" to 1, "arg_Bundle" to bundle))
    }
}

/*
 * Concrete wallpaper list screen: its toolbar shows the wallpaper title and a back arrow that
 * finishes the screen, and tapping an image navigates to the pager fragment with the tapped
 * position.
 */
package com.zaldanor.app.view.gallery

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.zaldanor.app.R
import com.zaldanor.app.ext.finish
import com.zaldanor.app.ext.navigate

class WallpaperListFragment : BaseWallpaperListFragment() {

    override fun initToolbar() {
        requireView().findViewById<View>(R.id.navi_bar).findViewById<Toolbar>(com.zaldanor.data.R.id.toolbar).let { toolbar ->
            toolbar.setTitle(R.string.wallpaper_title)
            toolbar.setNavigationIcon(R.drawable.arrow_back_24)
            toolbar.setNavigationOnClickListener {
                finish()
            }
        }
    }

    override fun onWallpaperImageOpenClick(position: Int) {
        val args = Bundle().apply {
            // Boxed as a Serializable Int under "arg_position" for the pager fragment to read.
            putSerializable("arg_position", position)
        }
        navigate(R.id.wallpaper_pager_fragment, args)
    }
}

/*
 * Hosts the gallery navigation graph and, when the launching intent's ARG_Page equals
 * wallpaperPager, jumps straight to the wallpaper pager using the Bundle under ARG_Bundle. Any
 * other or missing page value leaves the graph at its start destination.
 */
package com.zaldanor.app.view.gallery

import android.os.Bundle

import androidx.navigation.NavOptions
import androidx.navigation.findNavController

import com.zaldanor.app.R
import com.zaldanor.app.common.BaseActivity
import com.zaldanor.app.databinding.ActivityGalleryBinding

class GalleryActivity : BaseActivity<ActivityGalleryBinding>() {

    companion object {
        const val ARG_Page = "arg_page"
        const val ARG_Bundle = "arg_Bundle"
        const val wallpaperList = 0
        const val wallpaperPager = 1
    }
    override fun getLayoutResId(): Int = R.layout.activity_gallery

    override fun doCreateView(savedInstanceState: Bundle?) {
        val targetPage = intent.getIntExtra(ARG_Page, wallpaperList)
        if (targetPage == wallpaperPager) {
            // Pops up to and including the list fragment, so Back from the pager does not return
            // to the list.
            val navOptions =
                NavOptions.Builder().setPopUpTo(R.id.wallpaper_list_fragment, true).build()
            findNavController(R.id.gallery_nav_host_fragment).navigate(
                R.id.wallpaper_pager_fragment,
                intent.getBundleExtra(ARG_Bundle),
                navOptions
            )
        }
    }
}

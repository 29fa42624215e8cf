/*
 * Builds the home screen. It wires four buttons to the premium, capture, gallery and share flows,
 * keeps the premium labels in step with VIP status, and paints the background from a stored
 * wallpaper path. doCreateView runs the setup steps in a fixed order: the background is drawn once
 * directly, and then the fragment registers with EventBus so that each WallpaperChangedEvent
 * redraws it on the main thread.
 */
package com.zaldanor.app.view.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.util.ShareUtil
import com.zaldanor.app.databinding.FragmentHomeBinding
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.ext.start
import com.zaldanor.app.view.billing.BillingActivity
import com.zaldanor.app.view.billing.PremiumCenterFragment
import com.zaldanor.app.view.core.CoreActivity
import com.zaldanor.app.view.gallery.GalleryActivity
import com.zaldanor.base.activity.RuntimePermissionActivity
import com.zaldanor.base.fragment.FragmentHelper
import com.zaldanor.base.storage.PersistData
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.data.events.WallpaperChangedEvent
import com.zaldanor.utils.stability.LogUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment<FragmentHomeBinding>() {
    companion object{
        private const val TAG = "HomeFragment"
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Every step calls requireView(), so this must run once the view exists. Registering last
     * means that only wallpaper changes after the first draw arrive as events.
     */
    override fun doCreateView(savedInstanceState: Bundle?) {
        LogUtils.d(TAG, "doCreateView")
        initView()
        initListener()
        addSubscriptions()
        registerEventBus()
    }

    private fun initView() {
        // Reuses the event handler with a fresh event to draw the initial background, since the
        // handler never reads the event's contents.
        onWallpaperChangedEvent(WallpaperChangedEvent())
    }

    private fun initListener() {
        setSingleClickListener(requireView().findViewById(R.id.go_premium), 600L) {
            // VIP users go to the premium center, and everyone else goes to billing with
            // "goPremium_on_Mainpage" passed as the second argument.
            if (AppViewModel.isVip()) {
                FragmentHelper.open(PremiumCenterFragment::class.java).launch(context)
            } else
                BillingActivity.start(activity, "goPremium_on_Mainpage")
        }
        setSingleClickListener(requireView().findViewById(R.id.ll_take_picture), 600L) {
            logEvent("Home_Capture")
            // The cast throws if the host activity is not a RuntimePermissionActivity.
            CoreActivity.start(activity as RuntimePermissionActivity)
        }
        setSingleClickListener(requireView().findViewById(R.id.ll_wallpapers), 600L) {
            logEvent("Home_Gallery")
            start(GalleryActivity::class.java, enterTransition = true)
        }
        setSingleClickListener(requireView().findViewById(R.id.ll_share), 600L) {
            logEvent("Home_TellFriends")
            ShareUtil.shareAPP(activity)
        }
    }

    private fun addSubscriptions() {
        // The observer is tied to viewLifecycleOwner, so it stops once the view is destroyed. It
        // ignores the emitted user, re-reads VIP status from AppViewModel.isVip(), and shows
        // exactly one of the two labels.
        AppViewModel.getInstance().user.observe(viewLifecycleOwner) { user ->
            if (AppViewModel.isVip()) {
                requireView().findViewById<TextView>(R.id.tv_vip_support).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_go_premium).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_vip_support).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_go_premium).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs on the main thread because it touches views. Both caches are off, so a new image saved
     * under the same path is loaded again rather than served stale, and a failed load falls back
     * to common_homepage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWallpaperChangedEvent(event: WallpaperChangedEvent) {
        // Without a stored wallpaper path the default homepage background is shown
        (PersistData.get("key_home_wallpaper_path") as? String)
            ?.let { path ->
                Glide.with(this@HomeFragment)
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .error(R.drawable.common_homepage)
                    .into(requireView().findViewById<ImageView>(R.id.iv_bg))
            }
            ?: requireView().findViewById<ImageView>(R.id.iv_bg).setImageResource(R.drawable.common_homepage)
    }
}

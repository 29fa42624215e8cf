/*
 * Shows wallpapers as a full-screen pager with an action bar for like, share, download and
 * set-as-home-wallpaper. The list comes from a shared WallpapersViewModel and is filled from the
 * "arg_datalist" argument when empty. vm.dataList, rv.selectedPosition and wallpaperId are shared
 * state: each action and icon refresh reads the selected item from the list. Non-VIP users are
 * sent to billing for share, download, lock and any page past index 3. Like results come back
 * through the CollectMessage subscription and are redrawn with a payload-only rebind.
 */
package com.zaldanor.app.view.gallery

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.app.common.util.ShareUtil
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.databinding.FragmentWallpaperPagerBinding
import com.zaldanor.app.ext.navigateUp
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.ext.tryCatch
import com.zaldanor.app.view.billing.BillingActivity
import com.zaldanor.app.vm.PageableViewModel
import com.zaldanor.app.vm.gallery.WallpapersViewModel
import com.zaldanor.app.widget.PageableRecyclerView
import com.zaldanor.base.activity.RuntimePermissionActivity
import com.zaldanor.base.storage.PersistData
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.data.events.WallpaperChangedEvent
import com.zaldanor.utils.permission.PermissionUtils
import com.zaldanor.utils.permission.callback.OnGetPermissionCallback
import com.zaldanor.utils.ui.ToastUtils
import com.mirivex.generatedAPI.api.homepage.GetHomepagesMessage
import com.mirivex.generatedAPI.api.model.Homepage
import com.mirivex.generatedAPI.api.user.CollectMessage
import java.io.File
import java.io.FileOutputStream
import kotlinx.android.synthetic.main.fragment_wallpaper_pager.*
import kotlinx.android.synthetic.main.pager_item_image_viewer.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * The base class is typed by the request message, the item model and the binding for this layout.
 */
class WallpaperPagerFragment :
    BasePageableFragment<GetHomepagesMessage, Homepage, FragmentWallpaperPagerBinding>() {

    companion object {
        /**
         * Passed to notifyItemChanged after a like succeeds; convertPayloads checks for it so that
         * only the like views are redrawn, not the image.
         */
        const val PAYLOAD_LIKE = 1
    }

    lateinit var vm: WallpapersViewModel

    private val adapter = Adapter()

    /**
     * Id of the wallpaper currently set as home wallpaper, with 0L meaning none set;
     * updateLockState compares the selected page's id against it.
     */
    private var wallpaperId: Long = 0L

    override fun doCreateView(savedInstanceState: Bundle?) {
        logEvent("WpDetail")
        vm = getSharedViewModel(WallpapersViewModel::class.java)
        // The list is filled only when the shared model holds nothing, so a list kept in the view
        // model wins over the arguments; the adapter is also given the list only in this case.
        if (vm.dataList.isNullOrEmpty()) {
            (arguments?.getSerializable("arg_datalist") as? List<Homepage>)?.toMutableList()
                ?.let {
                    vm.dataList.addAll(it)
                }
            adapter.setNewData(vm.dataList)
        }
        // The field's 0L is the default when no id is stored.
        wallpaperId = PersistData.get("key_home_wallpaper_id", wallpaperId)
        setGoneNoMoreView(true)
        initListener()
        addSubscriptions()
        // Runs last, after vm is assigned; getViewModel returns the lateinit vm, which throws if
        // read before it is set.
        super.doCreateView(savedInstanceState)
    }

    override fun getRecyclerView(): RecyclerView {
        return rv
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_wallpaper_pager
    }

    override fun getViewModel(): PageableViewModel<GetHomepagesMessage, Homepage> {
        return vm
    }

    override fun getAdapter(): BaseQuickAdapter<Homepage, out BaseViewHolder> {
        return adapter
    }

    private fun initListener() {
        rv.setOnPageSelectedListener(object : PageableRecyclerView.OnPageSelectedListener {
            override fun onPageSelected(position: Int) {
                // Pages 0 to 3 are free; for example, a non-VIP swipe to index 4 opens billing and
                // scrolls back to index 3.
                if (position >= 4 && !AppViewModel.isVip()) {
                    startBillingActivity()
                    rv.scrollToPosition(3)
                    return
                }
                // A position past the list, such as a trailing non-data item, hides the action
                // bar; in-range positions refresh both icons, which index dataList by the selected
                // position.
                if (position < vm.dataList.size) {
                    ll_action.visibility = View.VISIBLE
                    updateLikeState()
                    updateLockState()
                } else {
                    ll_action.visibility = View.GONE
                }
            }
        })
        // The 600 ms guard drops rapid repeat taps; the like result is handled in
        // addSubscriptions, not here.
        iv_like.setSingleClickListener(600) {
            logEvent("WpDetail_Like")
            vm.like(vm.dataList[rv.selectedPosition])
        }
        iv_share.setSingleClickListener(600) {
            if (!AppViewModel.isVip()) {
                startBillingActivity()
                return@setSingleClickListener
            }
            logEvent("WpDetail_Share")
            activity?.let { ctx ->
                ShareUtil.shareWallpaper(ctx, vm.dataList[rv.selectedPosition].shareUrl)
            }
        }
        iv_download.setSingleClickListener(600) { view ->
            if (!AppViewModel.isVip()) {
                startBillingActivity()
                return@setSingleClickListener
            }
            PermissionUtils.checkPermission(
                activity as RuntimePermissionActivity,
                65281,
                object : OnGetPermissionCallback {
                    override fun onGetPermission() {
                        // The button stays disabled until saveWallpaperImage posts its result and
                        // re-enables it.
                        view.isEnabled = false
                        GlobalScope.launch(Dispatchers.IO) {
                            saveWallpaperImage()
                        }
                    }
                }
            )
        }
        iv_lock.setSingleClickListener(600) {
            if (!AppViewModel.isVip()) {
                startBillingActivity()
                return@setSingleClickListener
            }
            it.isEnabled = false
            val wallpaper = vm.dataList[rv.selectedPosition]
            // Tapping the lock on the wallpaper already set unsets it, deleting the saved file and
            // clearing both stored keys before notifying listeners.
            if (wallpaper.homepageId == wallpaperId) {
                //取消设置壁纸
                PersistData.remove("key_home_wallpaper_id")
                (PersistData.get("key_home_wallpaper_path") as? String)?.let { path ->
                    val file = File(path)
                    if (file.exists()) {
                        file.delete()
                    }
                    PersistData.remove("key_home_wallpaper_path")
                }
                wallpaperId = 0L
                updateLockState()
                EventBus.getDefault().post(WallpaperChangedEvent())
                it.isEnabled = true
            } else {
                //设置壁纸
                GlobalScope.launch {
                    // With no context the coroutine ends without writing anything.
                    val ctx = context ?: return@launch
                    val fileName = "wallpaper.jpg"
                    // The fixed name means each new wallpaper overwrites the same file in the
                    // app's external files folder.
                    val file = File(ctx.getExternalFilesDir(".wallpaper"), fileName)
                    // success is the result of compress(), so it is true only once the JPEG was
                    // written to the stream. The tapped wallpaper is loaded before the file is
                    // opened, so a failed load is a failure and leaves the earlier file whole.
                    val success = tryCatch({
                        val bitmap = Glide.with(ctx).asBitmap()
                            .load(wallpaper.picUrl).submit().get()
                        FileOutputStream(file).use { fos ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        }
                    }) { false }
                    // The id and path are stored only after the file is written, so a stored path
                    // always names a finished file. A pager left meanwhile has no views to update.
                    withContext(Dispatchers.Main) {
                        if (success) {
                            wallpaperId = wallpaper.homepageId!!
                            if (view != null) updateLockState()
                            PersistData.set("key_home_wallpaper_id", wallpaperId)
                            PersistData.set("key_home_wallpaper_path", file.path)
                            EventBus.getDefault().post(WallpaperChangedEvent())
                            ToastUtils.showShort(R.string.wallpaper_text_set_wallpaper)
                        } else {
                            ToastUtils.showShort(R.string.text_failed)
                        }
                        if (view != null) iv_lock.isEnabled = true
                    }
                }
            }
        }
        // Tapping the image registered in convert closes the pager.
        adapter.setOnItemChildClickListener { _, view, _ ->
            if (view.id == R.id.iv) {
                navigateUp()
            }
        }
    }

    private fun addSubscriptions() {
        // Observed with the fragment as lifecycle owner, so results are delivered only while it is
        // active.
        vm.getObservable(CollectMessage::class.java).observe(this) {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<CollectMessage>() {
                override fun success(data: CollectMessage?) {
                    super.success(data)
                    // The liked id is read from the request params as a String; for example "42"
                    // becomes 42L, while a missing or non-String value ends the handler.
                    val id = (data?.params?.get("parameter_id") as? String)?.toLong() ?: return
                    // Items with a null id never match.
                    val position = vm.dataList.indexOfFirst {
                        val itemId = it.homepageId
                        itemId != null && itemId == id
                    }
                    // A liked item no longer in the list needs no redraw.
                    if (position == -1) return
                    adapter.notifyItemChanged(position, PAYLOAD_LIKE)
                }
            })
        }
    }

    override fun onDestroy() {
        logEvent("WpDetail_Close")
        super.onDestroy()
    }

    /**
     * Shows the filled icon only when the selected page's id equals wallpaperId; with none set
     * (0L) only a page with id 0 would match.
     */
    fun updateLockState() {
        iv_lock.setImageResource(
            if (vm.dataList[rv.selectedPosition].homepageId == wallpaperId)
                R.drawable.icon_setwallpaper_full
            else
                R.drawable.icon_setwallpaper_white
        )
    }

    private fun updateLikeState() {
        val wallpaper = vm.dataList[rv.selectedPosition]
        iv_like.setImageResource(
            if (wallpaper.isCollected())
                R.drawable.icon_like_sel
            else
                R.drawable.icon_like_nor
        )
        // Counts above 999 are capped in the label; for example, 1000 shows "999+" and 999 shows
        // "999".
        tv_like_count.text = if (wallpaper.collectCount > 999) "999+" else wallpaper.collectCount.toString()
    }

    fun startBillingActivity() {
        // The fragment's simple class name is passed as the source, with "" if it has none.
        BillingActivity.start(
            activity,
            WallpaperPagerFragment::class.simpleName ?: "",
            "TurningPage-B-Wallpaper"
        )
    }

    /**
     * Inner so that convertPayloads can reach the fragment's action-bar views.
     */
    inner class Adapter :
        BaseQuickAdapter<Homepage, BaseViewHolder>(R.layout.pager_item_image_viewer) {

        override fun convert(helper: BaseViewHolder, item: Homepage) {
            val itemView = helper.itemView
            // The custom target shows the page's progress bar when loading starts and hides it
            // once the drawable is ready.
            Glide.with(itemView.context).load(item.picUrl)
                .into(object : ImageViewTarget<Drawable>(itemView.iv) {
                    override fun setResource(resource: Drawable?) {
                        itemView.iv.setImageDrawable(resource)
                    }

                    override fun onLoadStarted(placeholder: Drawable?) {
                        itemView.pb.visibility = View.VISIBLE
                        super.onLoadStarted(placeholder)
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        itemView.pb.visibility = View.GONE
                        super.onResourceReady(resource, transition)
                    }
                })
            // Each page's image gets a transition name built from the item id, so a shared-element
            // transition can pair it with a view that uses the same name.
            ViewCompat.setTransitionName(
                helper.getView(R.id.iv),
                "wallpaper_image_${item.homepageId}"
            )
            // Routes image taps to the item-child listener set in initListener.
            helper.addOnClickListener(R.id.iv)
        }

        override fun convertPayloads(helper: BaseViewHolder, item: Homepage, payloads: List<Any>) {
            // Only the first payload is checked; a like payload writes the changed item's state to
            // the fragment's like icon and count instead of the page's own view.
            if (payloads[0] == PAYLOAD_LIKE) {
                iv_like.setImageResource(
                    if (item.isCollected())
                        R.drawable.icon_like_sel
                    else
                        R.drawable.icon_like_nor
                )
                tv_like_count.text = if (item.collectCount > 999) "999+" else item.collectCount.toString()
            } else {
                // Any other payload falls back to the base adapter's handling.
                super.convertPayloads(helper, item, payloads)
            }
        }
    }
}

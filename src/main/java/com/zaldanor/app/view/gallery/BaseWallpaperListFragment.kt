/*
 * Shows wallpapers in a two-column staggered grid backed by a shared WallpapersViewModel, with a
 * PageableController tying the view model, adapter and swipe-refresh layout together for paging
 * and the error view. doCreateView runs the init steps in order, then shows the spinner and calls
 * vm.reload. Taps on an item's image, like or share button go to the subclass, the view model, or
 * sharing; for non-VIP users, sharing and scrolling down past the fourth item open the billing
 * screen with request code 0 instead. Like responses arrive as CollectMessage and rebind only the
 * affected row through the PAYLOAD_LIKE partial update.
 */
package com.zaldanor.app.view.gallery

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.controller.PageableController
import com.zaldanor.app.common.util.ShareUtil
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.databinding.FragmentWallpaperListBinding
import com.zaldanor.app.view.billing.BillingActivity
import com.zaldanor.app.vm.gallery.WallpapersViewModel
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.utils.app.ResUtils
import com.mirivex.generatedAPI.api.homepage.GetHomepagesMessage
import com.mirivex.generatedAPI.api.model.Homepage
import com.mirivex.generatedAPI.api.user.CollectMessage

abstract class BaseWallpaperListFragment : BaseFragment<FragmentWallpaperListBinding>() {

    /**
     * Click handlers index vm.dataList with adapter positions, so the view model's list and the
     * adapter's items are expected to line up.
     */
    protected lateinit var vm: WallpapersViewModel
    private lateinit var controller: PageableController<GetHomepagesMessage, Homepage>
    /**
     * Set whenever billing is launched; only the scroll trigger reads it, and onActivityResult
     * clears it for request code 0.
     */
    private var billingActivityOpened = false
    /**
     * Only ever set to true here, so scrolling before the user's first drag (initial load,
     * scrollToPosition) never triggers the billing screen.
     */
    private var hasDragged = false
    private var distance = 0
    private val adapter = Adapter()

    companion object {
        // Passed to notifyItemChanged so convertPayloads refreshes just the like icon and count,
        // without reloading the image.
        const val PAYLOAD_LIKE = 1
    }

    override fun doCreateView(savedInstanceState: Bundle?) {
        logEvent("WallpaperList")
        vm = getSharedViewModel(WallpapersViewModel::class.java)
        // Needs the inflated view for the swipe-refresh layout, so it cannot be built before
        // doCreateView.
        controller = PageableController(this, vm, adapter, requireView().findViewById(R.id.srl))

        initToolbar()
        initView()
        initListener()
        initController()
        addSubscriptions()
        // Set by hand because this first load is started in code, not by a pull gesture.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl).let {
            it.isRefreshing = true
        }
        // Started last, after the controller's error view and the observers are in place.
        vm.reload()
    }

    private fun initView() {
        adapter.bindToRecyclerView(requireView().findViewById(R.id.rv))
        requireView().findViewById<RecyclerView>(R.id.rv).run {
            // Two columns of varying height, filled vertically.
            layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.srl).let {
            it.setColorSchemeColors(ResUtils.getColor(R.color.Theme))
        }
    }

    private fun initListener() {
        // The position comes from the adapter and is used directly as an index into vm.dataList.
        adapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
                val wallpaper = vm.dataList[position]

                when (view.id) {
                    com.zaldanor.picturefish.R.id.iv -> {
                        logEvent("WallpaperList_Detail")
                        onWallpaperImageOpenClick(position)
                    }
                    com.zaldanor.picturefish.R.id.iv_like -> {
                        logEvent("WallpaperList_Like")
                        vm.like(wallpaper)
                    }
                    com.zaldanor.picturefish.R.id.iv_share -> {
                        logEvent("WallpaperList_Share")
                        // VIP users share the wallpaper's shareUrl; everyone else is sent to
                        // billing, and the share is not performed.
                        if (AppViewModel.isVip()) {
                            ShareUtil.shareWallpaper(
                                activity ?: return@OnItemChildClickListener,
                                wallpaper.shareUrl
                            )
                        } else {
                            // Request code 0 is the value onActivityResult checks to reset the
                            // list.
                            startActivityForResult(
                                BillingActivity.getBillingIntent(activity, WallpaperListFragment::class.simpleName?:"" ,"TurningPage-B-Wallpaper"),
                                0
                            )
                            billingActivityOpened = true
                        }
                    }
                }
            }

        requireView().findViewById<RecyclerView>(R.id.rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Only the drag state matters; settling and idle states are ignored.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        hasDragged = true
                    }
                }
            }

            // Runs only for downward movement (dy > 0), so scrolling back up never opens billing.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!AppViewModel.isVip() && hasDragged && !billingActivityOpened && dy > 0) {
                    //当前非VIP & 用户曾拖動列表 & 當前Billing Activity尚未彈出
                    val manager = requireView().findViewById<RecyclerView>(R.id.rv).layoutManager as StaggeredGridLayoutManager
                    // A staggered grid reports one last-visible position per span; e.g. with two
                    // spans the array might be [4, 5], whose max of 5 passes the > 3 check.
                    val lastVisible = IntArray(manager.spanCount)
                    manager.findLastVisibleItemPositions(lastVisible)
                    // 当前滚动条已到达第4项以下
                    if (lastVisible.isNotEmpty() && lastVisible.max() > 3) {
                        startActivityForResult(
                            BillingActivity.getBillingIntent(activity, WallpaperListFragment::class.simpleName?:"", "TurningPage-B-Wallpaper"),
                            0
                        )
                        billingActivityOpened = true
                    }
                }
            }
        })



    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code for request 0, including a cancel, scrolls back to the top and re-arms
        // the scroll trigger; since hasDragged stays true, the next downward scroll past the
        // fourth item opens billing again.
        if (requestCode == 0) {
            requireView().findViewById<RecyclerView>(R.id.rv).scrollToPosition(0)
            distance = 0
            billingActivityOpened = false
        }
    }

    abstract fun initToolbar()

    abstract fun onWallpaperImageOpenClick(position: Int)

    private fun initController() {
        // Inflated with no parent; its button retries by reloading the whole list.
        val errorView =
            LayoutInflater.from(context).inflate(R.layout.empty_view, null)
        errorView.findViewById<Button>(R.id.btn).setOnClickListener {
            vm.reload()
        }
        controller.errorView = errorView
    }

    private fun addSubscriptions() {
        vm.getObservable(CollectMessage::class.java)
            .observe(this, Observer { result ->
                ResponseUtil.handleResult(result, object :
                    DefaultResponseHandler<CollectMessage>() {
                    override fun success(data: CollectMessage?) {
                        super.success(data)
                        data ?: return
                        // A missing or non-String parameter_id ends the handler without updating
                        // anything.
                        val wallpaperId = (data.params["parameter_id"] as? String ?: return).toLong()
                        val position = vm.dataList.indexOfFirst { it.homepageId == wallpaperId }
                        // The liked wallpaper may no longer be in the loaded list, in which case
                        // nothing is redrawn.
                        if (position == -1) return
                        adapter.notifyItemChanged(position, PAYLOAD_LIKE)
                    }
                })
            })

        // Keeps the grid scrolled to whatever position the shared view model publishes in
        // selectedPosition.
        vm.selectedPosition.observe(this, Observer {
            requireView().findViewById<RecyclerView>(R.id.rv).scrollToPosition(it)
        })
    }


    override fun getLayoutResId(): Int = R.layout.fragment_wallpaper_list

    /**
     * Unique per wallpaper id so a shared-element transition can match the image, e.g. id 42 gives
     * "wallpaper_image_42".
     */
    private fun getTransitionName(item: Homepage) = "wallpaper_image_${item.homepageId}"

    override fun onDestroy() {
        logEvent("WallpaperList_Close")
        super.onDestroy()
    }

    /**
     * Inner so it can reach getTransitionName and PAYLOAD_LIKE handling of the enclosing fragment.
     */
    private inner class Adapter :
        BaseQuickAdapter<Homepage, BaseViewHolder>(R.layout.list_item_wallpaper) {
        /**
         * Full bind: thumbnail via Glide with a placeholder, transition name, like icon and capped
         * like count; a null isCollected or collectCount throws here.
         */
        override fun convert(helper: BaseViewHolder, item: Homepage) {
            helper.itemView.run {
                Glide.with(context)
                    .load(item.smallPicUrl)
                    .placeholder(R.drawable.pic_no_picture)
                    .into(findViewById<ImageView>(R.id.iv))

                ViewCompat.setTransitionName(helper.itemView.findViewById(R.id.iv), getTransitionName(item))
                findViewById<ImageView>(R.id.iv_like).setImageResource(
                    if (item.isCollected!!) {
                        R.drawable.icon_like_sel
                    } else {
                        R.drawable.icon_like_nor
                    }
                )
                findViewById<TextView>(R.id.tv_like_count).text =
                    when {
                        // Counts above 999 are capped for display: 1500 shows "999+", 999 shows
                        // "999".
                        item.collectCount!! > 999 -> {
                            "999+"
                        }
                        else -> {
                            item.collectCount.toString()
                        }
                    }
            }

            // Registers the three views so their taps reach onItemChildClickListener with this
            // row's position.
            helper.addOnClickListener(
                com.zaldanor.picturefish.R.id.iv,
                com.zaldanor.picturefish.R.id.iv_like,
                com.zaldanor.picturefish.R.id.iv_share
            )
        }

        override fun convertPayloads(
            helper: BaseViewHolder,
            item: Homepage,
            payloads: MutableList<Any>
        ) {
            // Only the first payload is checked; any other payload is handed to the base
            // implementation.
            if(payloads[0] == PAYLOAD_LIKE) {
                helper.itemView.run {
                    findViewById<ImageView>(R.id.iv_like).setImageResource(
                        if (item.isCollected!!) {
                            R.drawable.icon_like_sel
                        } else {
                            R.drawable.icon_like_nor
                        }
                    )
                    findViewById<TextView>(R.id.tv_like_count).text =
                        when {
                            item.collectCount!! > 999 -> "999+"
                            else -> item.collectCount.toString()
                        }
                }
            } else {
                super.convertPayloads(helper, item, payloads)
            }
        }
    }
}

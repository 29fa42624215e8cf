/*
 * Shows the identification results for a cropped photo as a paged row of round header images, with
 * a final "no match" entry, and swaps the detail fragment below to match the selected page.
 * doCreateView checks that results exist, builds the pager and its adapter, and subscribes to the
 * view model's responses. The page-change callback is the hub: it hides the previous fragment,
 * moves the selection highlight, and creates a SummaryFragment or NoMatchFragment once per
 * position, cached in a SparseArray. vm.targetIndex holds the selected position and is read by the
 * adapter, share and the top button. A name suggested on the no-match page triggers
 * re-identification, then submission of the suggestion, then quitPage, which writes the name onto
 * the item.
 */
package com.zaldanor.app.view.core

import android.os.Bundle
import android.util.SparseArray
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.app.common.firebase.LogEvents
import com.zaldanor.app.common.util.DialogUtil
import com.zaldanor.app.common.util.ItemUtils
import com.zaldanor.app.common.util.OnSuggestNameListener
import com.zaldanor.app.common.util.ShareUtil
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.databinding.FragmentInfoBinding
import com.zaldanor.app.entity.BaseMultiEntity
import com.zaldanor.app.ext.STATUS_CONFIRM
import com.zaldanor.app.ext.hide
import com.zaldanor.app.ext.navigate
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.ext.show
import com.zaldanor.app.view.detail.SummaryFragment
import com.zaldanor.app.vm.detail.ItemPagerViewModel
import com.zaldanor.app.widget.AppTabLayout
import com.zaldanor.app.widget.InfoSummaryView
import com.zaldanor.app.widget.transformer.ZoomOutTransformer
import com.zaldanor.base.widget.CommonCountView
import com.zaldanor.base.widget.ImageViewerFragment
import com.zaldanor.utils.ui.ToastUtils
import com.zaldanor.utils.ui.ViewUtils
import com.google.android.material.appbar.AppBarLayout
import com.mirivex.generatedAPI.api.enums.ResultFrom
import com.mirivex.generatedAPI.api.item.IdentifyFlowerMessage
import com.mirivex.generatedAPI.api.item.SubmitItemSuggestionMessage
import com.mirivex.generatedAPI.api.model.FlowerNameInfo

/**
 * @desc InfoFragment
 *
 * 识别花卉结果页
 */
class InfoFragment : BaseResultFragment<FragmentInfoBinding>() {

    /**
     * Counts page selections that land on a position other than the current vm.targetIndex; it is
     * logged once, as "count", in onDestroy.
     */
    private var headerImageSlidedCount = 0
    /**
     * Set when a name is entered on the no-match page; while non-null, a successful identify
     * response submits the suggestion instead of quitting, and quitPage copies it onto the item.
     */
    private var suggestName: String? = null

    /**
     * One content fragment per pager position, created on first selection and reused afterwards; 4
     * is only the initial capacity.
     */
    private val fragments = SparseArray<Fragment>(4)

    /**
     * Collapse distance in pixels (50dp) past which the back-to-top button appears.
     */
    private val TOP_OFFSET = ViewUtils.dp2px(50f)

    /**
     * Keeps the back-to-top button and the bottom padding of the content frame in step with how
     * far the app bar has collapsed.
     */
    private val onOffsetChangedListener: AppBarLayout.OnOffsetChangedListener? =
        object : AppBarLayout.OnOffsetChangedListener {

            // Last seen scroll range; -1 means none has been seen yet, so the first callback is
            // never treated as a range change.
            var totalScrollRange = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                requireView().findViewById<ImageButton>(R.id.btn_top).apply {
                    // verticalOffset is 0 when the bar is fully expanded and grows more negative
                    // as it collapses; at 3x density TOP_OFFSET is 150, so -151 shows the button
                    // and -150 hides it.
                    visibility = if (verticalOffset < -TOP_OFFSET) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                // when appbar's scroll range changed, related contents' padding will change too
                val isRangeChanged =
                    totalScrollRange >= 0
                            && totalScrollRange != requireView()
                        .findViewById<AppBarLayout>(R.id.appbar).totalScrollRange
                // Stored only after the comparison above, so the next callback compares against
                // this call's range.
                totalScrollRange =
                    requireView().findViewById<AppBarLayout>(R.id.appbar).totalScrollRange
                requireView().findViewById<FrameLayout>(R.id.fl_content).apply {
                    if (isRangeChanged) {
                        // When the range has changed, the padding is applied 5 ms later and the
                        // range is read again at that time, not taken from this callback.
                        postDelayed({
                            requireView().findViewById<FrameLayout>(R.id.fl_content)
                                .setPadding(
                                    0,
                                    0,
                                    0,
                                    requireView().findViewById<AppBarLayout>(R.id.appbar).totalScrollRange
                                        + verticalOffset
                                )
                        }, 5)
                    } else {
                        // Padding is the part of the app bar that can still collapse: range 600
                        // with offset -200 gives 400px, and a fully collapsed bar gives 0.
                        setPadding(
                            0,
                            0,
                            0,
                            requireView().findViewById<AppBarLayout>(R.id.appbar).totalScrollRange
                                + verticalOffset
                        )
                    }
                }
            }
        }

    /**
     * initView and addSubscriptions rely on the results that initData checks first.
     */
    override fun doCreateView(savedInstanceState: Bundle?) {
        logEvent(LogEvents.PAGE_INFO)

        initData()
        initView()
        addSubscriptions()
    }

    /**
     * A missing or empty result list shows an internal-error toast and leaves the page.
     */
    private fun initData() {
        val flowerNameInfos = vm.flowerNameInfos.value
        if (flowerNameInfos.isNullOrEmpty()) {
            ToastUtils.showShort(R.string.error_internal_error)
            goBack()
        }
    }

    private fun initView() {
        initToolbar()
        Glide.with(binding.ivRaw).load(vm.cropImageUri.value).dontAnimate().into(binding.ivRaw)
        // Loads the cropped photo as a bitmap with center crop, 4dp rounded corners and a
        // placeholder image.
        Glide.with(requireView().findViewById<ImageView>(R.id.iv_raw))
            .asBitmap()
            .load(vm.cropImageUri.value)
            .transform(CenterCrop(), RoundedCorners(ViewUtils.dp2px(4f)))
            .placeholder(R.drawable.pic_no_picture)
            .into(requireView().findViewById<ImageView>(R.id.iv_raw))
        // Tapping the photo opens it in the full-screen image viewer.
        requireView().findViewById<ImageView>(R.id.iv_raw).setOnClickListener {
            logEvent("Info_ZoomRawImage")
            ImageViewerFragment.open(context, arrayListOf(vm.cropImageUri.value))
        }

        // 初始化 viewPager
        val margin = (ViewUtils.getScreenWidth() - ViewUtils.dp2px(208f)) / 2
        // ViewPager2's first child is its internal RecyclerView; padding it by margin on both
        // sides with clipToPadding off leaves a centered 208dp page with neighbours peeking in.
        // E.g. a 1080px screen at 3x density gives (1080 - 624) / 2 = 228px per side.
        val recyclerView =
            requireView().findViewById<ViewPager2>(R.id.vp_header).getChildAt(0) as RecyclerView
        recyclerView.apply {
            setPadding(margin, 0, margin, 0)
            clipToPadding = false
        }
        // Keeps one page on each side bound so the peeking neighbours have content.
        requireView().findViewById<ViewPager2>(R.id.vp_header).offscreenPageLimit = 1

        // One entry per result, then a no-match entry carrying the cropped image URI, so the
        // no-match page is always the last index.
        val datas: MutableList<BaseMultiEntity> = vm.flowerNameInfos.value?.map {
            BaseMultiEntity(ITEM_TYPE_INFO, it)
        }?.toMutableList() ?: ArrayList()
        datas.add(BaseMultiEntity(ITEM_TYPE_NO_MATCH, vm.cropImageUri.value))
        val headerAdapter = HeaderAdapter()
        // Only taps on the header image are handled; the no-match entry fails the FlowerNameInfo
        // cast and returns, as does a result with no images.
        headerAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == com.zaldanor.picturefish.R.id.iv_image) {
                logEvent("Info_ZoomImage")
                val flowerInfo = datas[position].item as? FlowerNameInfo ?: return@setOnItemChildClickListener
                val flowerImages = flowerInfo.flowerImages
                if (flowerImages.isNullOrEmpty()) {
                    return@setOnItemChildClickListener
                }
                // The gallery reads the Latin name and a one-image list from the shared view model
                // and opens at position 0.
                val itemPagerViewModel = getSharedViewModel(ItemPagerViewModel::class.java)
                itemPagerViewModel.latin = flowerInfo.latin
                itemPagerViewModel.setData(listOf(flowerInfo.flowerImages[0]))
                val bundle = Bundle()
                bundle.putInt("arg_position", 0)
                navigate(R.id.gallery_pager_fragment, bundle)
            }
        }
        requireView().findViewById<ViewPager2>(R.id.vp_header).adapter = headerAdapter
        requireView().findViewById<ViewPager2>(R.id.vp_header).registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    if (position != vm.targetIndex) headerImageSlidedCount++
                    val lastIndex = headerAdapter.data.size - 1
                    // The bottom container is hidden on the no-match page and shown on every
                    // result page.
                    if (position == lastIndex) {
                        requireView().findViewById<LinearLayout>(R.id.ll_bottom_container).visibility = View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ll_bottom_container).visibility = View.VISIBLE
                    }

                    // The fragment swap and highlight update run from a post on the pager, after
                    // this callback returns.
                    requireView().findViewById<ViewPager2>(R.id.vp_header).post(Runnable {
                        // update fragments
                        // Not when the page is selected again (the view is back from the photo pager):
                        // its hide would still be pending when show looks, and the summary would stay hidden.
                        val lastFragment = fragments.get(vm.targetIndex)
                        lastFragment?.takeIf { vm.targetIndex != position }?.let {
                            getSupportFragmentManager().hide(com.zaldanor.picturefish.R.id.fl_content, it)
                        }
                        // The old target is notified before vm.targetIndex changes and the new one
                        // after, so convertPayloads clears one highlight and sets the other;
                        // moving from 0 to 2 unselects 0, then selects 2.
                        headerAdapter.notifyItemChanged(vm.targetIndex, PAYLOAD_SELECTED)
                        requireView().findViewById<CommonCountView>(R.id.count_view).setSelectOrder(position)
                        vm.targetIndex = position
                        headerAdapter.notifyItemChanged(vm.targetIndex, PAYLOAD_SELECTED)

                        // 切换 top fragment
                        val item = datas[position].item
                        val flowerInfo = item as? FlowerNameInfo
                        // Fragments are built only when a position is first selected and then come
                        // from the cache.
                        var currentFragment = fragments.get(position)
                        if (currentFragment == null) {
                            // A result page gets a SummaryFragment for that result; the no-match
                            // page gets a NoMatchFragment whose buttons drive re-identification.
                            currentFragment = if (flowerInfo != null) {
                                SummaryFragment.newInstance(flowerInfo)
                            } else {
                                NoMatchFragment().setListener(object : NoMatchFragment.OnButtonClickListener {
                                    override fun onButtonClick(clickType: Int) {
                                        when (clickType) {
                                            NoMatchFragment.TYPE_ASK_FOR_HELP -> {
                                                logEvent("Info_AskForHelp")

                                                // The progress indicator stays up until the
                                                // IdentifyFlowerMessage observer hides it.
                                                showProgress()
                                                // 请求重新识别
                                                vm.identifyFlower(
                                                    vm.item!!.itemId,
                                                    null,
                                                    null,
                                                    ResultFrom.RECOGNIZE
                                                )
                                            }
                                            NoMatchFragment.TYPE_SUGGEST_NAME -> {
                                                logEvent("Info_SuggestName")

                                                DialogUtil.showSuggestName(context, object : OnSuggestNameListener {
                                                    override fun onSuggestName(name: String) {
                                                        vm.item?.run {
                                                            // A name already suggested for this item shows a
                                                            // toast and the return leaves onSuggestName without
                                                            // any request.
                                                            if (ItemUtils.isNameSuggested(this, name)) {
                                                                ToastUtils.showShort(R.string.search_suggest_text_already_suggest)
                                                                return
                                                            }

                                                            // save suggest name and identify flower again
                                                            this@InfoFragment.suggestName = name
                                                            // With suggestName now set, the identify success
                                                            // handler goes on to submit the suggestion instead
                                                            // of quitting.
                                                            showProgress()
                                                            vm.identifyFlower(
                                                                itemId,
                                                                null,
                                                                null,
                                                                ResultFrom.RECOGNIZE
                                                            )
                                                        }
                                                    }
                                                })
                                            }
                                        }
                                    }
                                })
                            }
                            fragments.put(position, currentFragment)
                        }
                        // Header views are bound before the fragment is shown, so the tab
                        // listeners refer to the fragment about to be visible.
                        bindHeaderViews(flowerInfo, currentFragment)
                        getSupportFragmentManager().show(com.zaldanor.picturefish.R.id.fl_content, currentFragment)
                    })
                }
            }
        )
        requireView().findViewById<ViewPager2>(R.id.vp_header).setPageTransformer(ZoomOutTransformer())

        headerAdapter.setNewData(datas)
        // The count includes the no-match entry: 3 results give 4.
        requireView().findViewById<CommonCountView>(R.id.count_view).setCountNum(datas.size)

        requireView().findViewById<ImageButton>(R.id.btn_retake).setSingleClickListener(duration = 600) {
            retake()
        }
        requireView().findViewById<ImageButton>(R.id.btn_share).setSingleClickListener(duration = 600) {
            share()
        }
        requireView().findViewById<ImageButton>(R.id.btn_top).setSingleClickListener(duration = 600) {
            // Expands the app bar and scrolls a SummaryFragment back to its first section; on the
            // no-match page only the expand happens.
            requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(true)
            (fragments.get(vm.targetIndex) as? SummaryFragment)?.scrollToSection(0)
        }

        // Removed again in onDestroy.
        requireView().findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(onOffsetChangedListener)
    }

    /**
     * The navigation icon leaves the page; the single menu item retakes the photo.
     */
    private fun initToolbar() {
        requireView().findViewById<Toolbar>(R.id.nav_bar).setNavigationOnClickListener {
            goBack()
        }
        requireView().findViewById<Toolbar>(R.id.nav_bar).inflateMenu(R.menu.single_retake_menu)
        requireView().findViewById<Toolbar>(R.id.nav_bar)
            .setOnMenuItemClickListener { menu: MenuItem? ->
                logEvent("Info_Retake")
                retake()
                true
            }
    }

    /**
     * For a result, shows the summary view and, if it has a gallery, two tabs wired to the
     * fragment's sections; for the no-match page (null info) both are hidden.
     */
    private fun bindHeaderViews(info: FlowerNameInfo?, fragment: Fragment?) {
        if (info != null) {
            requireView().findViewById<InfoSummaryView>(R.id.info_summary_view).visibility = View.VISIBLE
            requireView().findViewById<InfoSummaryView>(R.id.info_summary_view).updateUI(info)
            // tab layout
            val gallery = info.gallery
            if (gallery.isNullOrEmpty()) {
                // hide tab layout
                requireView().findViewById<AppTabLayout>(R.id.tab_layout).visibility = View.GONE
            } else {
                // show tab layout
                requireView().findViewById<AppTabLayout>(R.id.tab_layout).visibility = View.VISIBLE
                // Cleared before adding, so rebinding on each page change leaves exactly two tabs:
                // index 0 detail, index 1 gallery.
                requireView().findViewById<AppTabLayout>(R.id.tab_layout).removeAllViews()
                requireView().findViewById<AppTabLayout>(R.id.tab_layout).addTab(
                    *intArrayOf(R.string.text_detail, R.string.item_detail_text_gallery)
                )
                // A tab tap scrolls the summary to the matching section and collapses the app bar.
                requireView().findViewById<AppTabLayout>(R.id.tab_layout).setOnTabSelectListener { index ->
                    logEvent(if (index == 1) "Info_TabGallery" else "Info_TabDetail")
                    (fragment as? SummaryFragment)?.scrollToSection(index)
                    requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(false)
                }
                // Each bind starts on the first tab.
                requireView().findViewById<AppTabLayout>(R.id.tab_layout).selectTab(
                    (requireView().findViewById<AppTabLayout>(R.id.tab_layout).getChildAt(0))
                )

                (fragment as? SummaryFragment)?.setSectionChangeListener(object : SummaryFragment.SectionChangeListener {
                    // Reverse direction of the tab link: scrolling the summary selects the
                    // matching tab; a section with no tab at that index yields null and is
                    // ignored.
                    override fun onSectionChange(section: Int) {
                        val tabView: View? =
                            requireView().findViewById<AppTabLayout>(R.id.tab_layout).getChildAt(section)
                        if (tabView != null) requireView().findViewById<AppTabLayout>(R.id.tab_layout).selectTab(
                            tabView
                        )
                    }
                })
            }
        } else {
            requireView().findViewById<InfoSummaryView>(R.id.info_summary_view).visibility = View.GONE
            requireView().findViewById<AppTabLayout>(R.id.tab_layout).visibility = View.GONE
        }
    }

    /**
     * Both observers are bound to viewLifecycleOwner and each hides the progress shown by the
     * no-match actions.
     */
    private fun addSubscriptions() {
        vm.getObservable(IdentifyFlowerMessage::class.java).observe(viewLifecycleOwner, Observer { response ->
            ResponseUtil.handleResult(response, object : DefaultResponseHandler<IdentifyFlowerMessage>() {
                // With a pending suggestion the progress stays up until the suggestion response
                // arrives; otherwise the page closes at once.
                override fun success(message: IdentifyFlowerMessage?) {
                    vm.item = message?.item
                    if (suggestName != null) {
                        vm.suggestName(vm.item?.itemId, suggestName!!)
                    } else {
                        // finish right away
                        hideProgress()
                        quitPage()
                    }
                }

                // Progress is hidden before the default handler reports the error.
                override fun error(t: Throwable?) {
                    hideProgress()

                    super.error(t)
                }
            })
        })
        vm.getObservable(SubmitItemSuggestionMessage::class.java).observe(viewLifecycleOwner, Observer { response ->
            ResponseUtil.handleResult(response, object : DefaultResponseHandler<SubmitItemSuggestionMessage>() {
                // The page closes from the thanks dialog's callback, after the suggestion is
                // accepted.
                override fun success(message: SubmitItemSuggestionMessage?) {
                    hideProgress()

                    DialogUtil.showThanksForIdentificationDialog(this@InfoFragment) {
                        quitPage()
                    }
                }

                override fun error(t: Throwable?) {
                    hideProgress()

                    super.error(t)
                }
            })
        })
    }

    /**
     * Does nothing without an item; on the no-match page targetIndex equals the result count, so
     * getOrNull passes null for the result.
     */
    private fun share() {
        vm.item?.let {
            val flowerNameInfos = vm.flowerNameInfos.value
            ShareUtil.shareItem(
                activity,
                it,
                flowerNameInfos?.getOrNull(vm.targetIndex))
        }
    }

    /**
     * Binds each header entry; the selection highlight depends on vm.targetIndex, not on adapter
     * state.
     */
    private inner class HeaderAdapter : BaseQuickAdapter<BaseMultiEntity, BaseViewHolder>(R.layout.item_info_header) {
        override fun convert(helper: BaseViewHolder, item: BaseMultiEntity) {
            val itemView = helper.itemView
            // Result entries show the first image's thumbnail, none without images. The no-match
            // entry shows the cropped photo itself.
            val image = if (item.itemType == ITEM_TYPE_INFO) {
                val nameInfo = item.item as FlowerNameInfo
                itemView.findViewById<TextView>(R.id.tv_no_match).visibility = View.GONE
                nameInfo.flowerImages?.firstOrNull()?.thumbnailUrl
            } else {
                itemView.findViewById<TextView>(R.id.tv_no_match).visibility = View.VISIBLE
                item.item
            }

            Glide.with(itemView.context).load(image).centerCrop().circleCrop()
                .into(itemView.findViewById<ImageView>(R.id.iv_image))

            // Selected only for the entry at vm.targetIndex.
            itemView.findViewById<ImageView>(R.id.iv_image).isSelected =
                helper.adapterPosition == vm.targetIndex
            // Registers the image for the child-click listener set up in initView.
            helper.addOnClickListener(com.zaldanor.picturefish.R.id.iv_image)
        }

        /**
         * A PAYLOAD_SELECTED update only toggles the highlight and skips reloading the image.
         */
        override fun convertPayloads(
            helper: BaseViewHolder,
            item: BaseMultiEntity?,
            payloads: List<Any>
        ) {
            val itemView = helper.itemView
            if (payloads.contains(PAYLOAD_SELECTED)) {
                itemView.findViewById<ImageView>(R.id.iv_image).isSelected =
                    helper.adapterPosition == vm.targetIndex
            }
        }
    }

    /**
     * A non-empty suggested name marks the item confirmed under that name before the base class
     * leaves the page.
     */
    override fun quitPage() {
        if (null != this.suggestName && this.suggestName!!.isNotEmpty()) {
            vm.item?.let {
                it.status = it.STATUS_CONFIRM
                it.name = this.suggestName
            }
        }
        super.quitPage()
    }

    override fun onDestroy() {
        // Logs how many times the header was slid to a different entry, then the close event.
        logEvent("Info_SlideImage", bundleOf("count" to headerImageSlidedCount))
        logEvent("Info_Close")

        super.onDestroy()
        onOffsetChangedListener?.let {
            // the view may already be destroyed at this point
            view?.findViewById<AppBarLayout>(R.id.appbar)?.removeOnOffsetChangedListener(it)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_info
    }

    companion object {
        const val TAG = "InfoFragment"

        /**
         * View types stored in BaseMultiEntity: a result entry and the trailing no-match entry.
         */
        const val ITEM_TYPE_INFO = 0
        const val ITEM_TYPE_NO_MATCH = 1

        /**
         * Payload for notifyItemChanged that makes convertPayloads refresh only the selection
         * state.
         */
        const val PAYLOAD_SELECTED = 1
    }
}

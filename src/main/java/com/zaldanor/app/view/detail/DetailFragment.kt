/*
 * Shows one item's detail page, loads it from the shared DetailViewModel and keeps the calling
 * activity's result up to date. doCreateView reads the arguments, shows any preview image passed
 * in, subscribes to the view model's response streams, and only then requests the detail. When the
 * detail arrives, onItemLoaded fills the header, the summary child fragment, the tabs or the
 * name-suggestion entry, and the bottom bar. Later like, comment and suggestion responses come
 * back through the same subscriptions, and several of them call setResultOK so that the caller
 * receives the current item.
 */
package com.zaldanor.app.view.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.util.DialogUtil
import com.zaldanor.app.common.util.ItemUtils
import com.zaldanor.app.common.util.OnSuggestNameListener
import com.zaldanor.app.common.util.ShareUtil
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.databinding.FragmentDetailBinding
import com.zaldanor.app.ext.finish
import com.zaldanor.app.ext.formattedLocationDesc
import com.zaldanor.app.ext.formattedUploadDesc
import com.zaldanor.app.ext.observe
import com.zaldanor.app.ext.STATUS_CONFIRM
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.ext.replace
import com.zaldanor.app.vm.detail.DetailViewModel
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.base.widget.ImageViewerFragment
import com.zaldanor.utils.app.ResUtils
import com.zaldanor.utils.ui.ToastUtils
import com.mirivex.generatedAPI.api.comment.AddCommentMessage
import com.mirivex.generatedAPI.api.comment.CancelCommentMessage
import com.mirivex.generatedAPI.api.comment.CheckCommentFlowerNameSuggestionMessage
import com.mirivex.generatedAPI.api.item.GetItemDetailMessage
import com.mirivex.generatedAPI.api.item.SubmitItemSuggestionMessage
import com.mirivex.generatedAPI.api.model.Item
import com.mirivex.generatedAPI.api.user.CollectMessage
import kotlinx.android.synthetic.main.fragment_detail.*

/**
 * 详情
 */
class DetailFragment : BaseFragment<FragmentDetailBinding>(), IComment {

    // Comes from getSharedViewModel in onAttach, so it is set before doCreateView runs and is
    // shared with other screens that ask for the same class.
    lateinit var vm: DetailViewModel

    // Set only in the detail success handler, so the click handlers and setResultOK must not run
    // before the first load succeeds.
    lateinit var item: Item

    // A value of 0 means the argument was missing, and initData treats that as an error.
    var itemId: Long = 0

    private lateinit var authKey: String

    private lateinit var summaryFragment: SummaryFragment

    private var imageUrl: String? = null

    // Used only to choose the "from" value for the page analytics event.
    private var fromPage: Int = FROM_COMMUNITY

    // 是否识别出来了
    var isIdentified = false

    // Argument and result keys that callers use to build the bundle and read the returned Intent.
    companion object {
        const val ARG_IMAGE_URL = "arg_image_url"
        const val ARG_FROM = "arg_from"
        const val ARG_ITEM_ID = "arg_key_item_id"
        const val ARG_AUTH_KEY = "arg_key_auth_key"
        const val RESULT_ITEM = "result_item"

        const val FROM_COMMUNITY = 1
        const val FROM_ME = 2
        const val FROM_EXPLORE = 3
    }

    // The view model is taken here rather than in doCreateView, so it already exists when initData
    // and addSubscriptions run.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        vm = getSharedViewModel(DetailViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_detail
    }

    // Order matters here: the id and key must be read before the request uses them, and the
    // observers are registered before the request is issued.
    override fun doCreateView(savedInstanceState: Bundle?) {
        initData()

        binding.srl.isRefreshing = true
        binding.srl.setColorSchemeColors(ResUtils.getColor(R.color.Theme))

        // The preview URL from the arguments is drawn at once, so an image shows while the detail
        // request is still loading.
        imageUrl?.let { url ->
            Glide.with(this).load(url).into(binding.ivImage)
        }

        addSubscriptions()

        vm.getItemDetail(itemId, authKey)  // 显示 loading  -  获取数据
    }

    private fun initData() {
        // A missing id gives 0, a missing key gives an empty string, a missing image gives null
        // and a missing origin gives FROM_COMMUNITY.
        itemId = arguments?.getLong(ARG_ITEM_ID, 0) ?: 0
        authKey = arguments?.getString(ARG_AUTH_KEY, "") ?: ""
        imageUrl = arguments?.getString(ARG_IMAGE_URL, null)
        fromPage = arguments?.getInt(ARG_FROM, FROM_COMMUNITY) ?: FROM_COMMUNITY

        // An id of 0 cannot be looked up, so the user gets an internal-error toast and the page is
        // closed.
        if (itemId == 0L) {
            ToastUtils.showShort(R.string.error_internal_error)
            finish()
        }
    }

    private fun addSubscriptions() {
        // On success the response item replaces the field before onItemLoaded reads it; on error
        // the default handling runs first and then the page closes.
        vm.getObservable(GetItemDetailMessage::class.java).observe(viewLifecycleOwner, {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<GetItemDetailMessage>() {
                override fun success(data: GetItemDetailMessage?) {
                    item = data!!.item
                    onItemLoaded()
                }

                override fun error(e: Throwable?) {
                    super.error(e)
                    finish()
                }
            })
        })

        vm.getObservable(SubmitItemSuggestionMessage::class.java).observe(viewLifecycleOwner, {
            ResponseUtil.handleResult(it, SubmitItemSuggestionResponseHandler(this))
        })

        // 评论
        vm.getObservable(AddCommentMessage::class.java).observe(viewLifecycleOwner, {
            ResponseUtil.handleResult(it, AddCommentResponseHandler(this))
        })

        // 点赞
        vm.getObservable(CollectMessage::class.java).observe(viewLifecycleOwner, {
            // After a successful like, the icon and the count are read again from item, not from
            // the response data, and the updated item is handed back through the result.
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<CollectMessage>() {
                override fun success(data: CollectMessage?) {
                    super.success(data)
                    binding.ivBottomLike.setImageResource(if (item.collected == true) R.drawable.icon_like_full else R.drawable.icon_like_empty)
                    binding.tvBottomLikeCount.text = "${item.collectCount ?: 0}"
                    setResultOK()
                }
            })
        })

        // 取消评论
        vm.observe(viewLifecycleOwner, CancelCommentMessage::class.java) {
            setResultOK()
        }

        // 已知花名建议
        vm.observe(viewLifecycleOwner, CheckCommentFlowerNameSuggestionMessage::class.java) {
            setResultOK()
        }
    }

    // isIdentified is worked out first because every later branch and every event name depends on
    // it.
    internal fun onItemLoaded() {
        isIdentified = item.status == item.STATUS_CONFIRM

        // The loading indicator is stopped and then disabled, so pulling cannot start the load
        // again.
        srl.isRefreshing = false
        srl.isEnabled = false
        toolbar.title =
            if (TextUtils.isEmpty(item.name)) ResUtils.getString(R.string.item_unknow_text_unkown_item) else item.name

        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        // Every menu item here shares the item, and returning true marks the click as handled.
        toolbar.setOnMenuItemClickListener {
            logEvent(if (isIdentified) "Detail_Share" else "UnknownDetail_Share")
            ShareUtil.shareItem(activity, item)
            true
        }

        Glide.with(this).load(item.owner.headImgUrl).circleCrop().into(avatar.findViewById<ImageView>(R.id.iv_avatar))

        // Zoom is wired up only when a preview URL was passed in, and the viewer opens that URL
        // rather than an image from the loaded item.
        imageUrl?.let { url ->
            iv_image.setSingleClickListener(600L) {
                val eventName = if(isIdentified) {
                    "Detail_ZoomImage"
                } else {
                    "UnknownDetail_ZoomImage"
                }
                logEvent(eventName)
                ImageViewerFragment.open(context, arrayListOf(url))
            }
        }

        // With no vipInfo, both views keep their layout visibility.
        item.owner.vipInfo?.let {
            iv_golden_leaf.visibility = if (it.isVip == true) View.VISIBLE else View.GONE
            avatar.findViewById<View>(R.id.v_background).visibility = if (it.isVip == true) View.VISIBLE else View.INVISIBLE
        }
        tv_nickname.text = item.owner.nickname
        tv_upload_name.text = item.formattedUploadDesc

        val formattedLocationDesc = item.formattedLocationDesc
        // The location is hidden when it equals the generic "somewhere in the world" text or when
        // explore is off.
        if (formattedLocationDesc != ResUtils.getString(R.string.text_somewhere_from_the_world) && AppViewModel.hasExplore) {
            tv_location.visibility = View.VISIBLE
            tv_location.text = formattedLocationDesc
        } else {
            tv_location.visibility = View.GONE
        }

        // When the summary scrolls to a section, the tab with the same index is selected, which
        // keeps the tabs and the content in step.
        summaryFragment = SummaryFragment.newInstance(item)
        summaryFragment.setSectionChangeListener(object : SummaryFragment.SectionChangeListener{
            override fun onSectionChange(section: Int) {
                ll_tab.getChildAt(section)?.let {
                    ll_tab.selectTab(it)
                }
            }
        })
        // In place of the summary of an earlier load (the view shown again after the gallery).
        getSupportFragmentManager().replace(com.zaldanor.picturefish.R.id.fl, summaryFragment)

        if (isIdentified) {
            bindConfirmedItem()
        } else {
            initUnknownItem()
        }
        bindBottomContainer()
        val pageName = if(isIdentified) {
            "Detail"
        } else {
            "UnknownDetail"
        }
        // For example, fromPage 2 logs "Me", and any unknown value also falls back to "Me".
        val pageFrom = when(fromPage) {
            FROM_COMMUNITY -> "Community"
            FROM_ME -> "Me"
            FROM_EXPLORE -> "explore"
            else -> "Me"
        }
        logEvent(pageName, bundleOf("from" to pageFrom))
    }

    // The community flag chooses between the single share icon and the full bottom bar with share,
    // comment and like.
    private fun bindBottomContainer() {
        if (AppViewModel.hasCommunity) {
            iv_share.isGone = true
            ll_bottom_container.isVisible = true
        } else {
            iv_share.isVisible = true
            ll_bottom_container.isGone = true
        }

        binding.ivShare.setSingleClickListener(600L) {
            logEvent(if (isIdentified) "Detail_Share" else "UnknownDetail_Share")
            ShareUtil.shareItem(activity, item)
        }

        fl_bottom_share.setSingleClickListener(600L) {
            logEvent(if (isIdentified) "Detail_Share" else "UnknownDetail_Share")
            ShareUtil.shareItem(activity, item)
        }
        fl_bottom_comment.setSingleClickListener(600L) {
            logEvent(if (isIdentified) "Detail_Comment" else "UnknownDetail_Comment")
            showCommentInputDialog(itemId)
        }
        fl_bottom_like.setSingleClickListener(600L) {
            logEvent(if (isIdentified) "Detail_Like" else "UnknownDetail_Like")
            // The like request takes no arguments here; its result comes back through the
            // CollectMessage observer.
            vm.collect()
        }

        // Sets the starting like state; a null collected shows the empty icon and a null count
        // shows 0.
        iv_bottom_like.setImageResource(if (item.collected == true) R.drawable.icon_like_full else R.drawable.icon_like_empty)
        tv_bottom_like_count.text = "${item.collectCount ?: 0}"
    }

    // Tabs are added only when the item has a gallery: position 0 is detail and 1 is gallery, and
    // choosing one scrolls the summary to that section and collapses the app bar.
    private fun bindConfirmedItem() {
        info_summary_view.isVisible = true
        info_summary_view.updateUI(item)

        if (!item.gallery.isNullOrEmpty()) {
            ll_tab.isVisible = true

            ll_tab.addTab(
                    R.string.text_detail,
                    R.string.item_detail_text_gallery)

            ll_tab.setOnTabSelectListener { position: Int ->
                val event = if (position == 1) {
                    "Detail_TabGallery"
                } else {
                    "Detail_TabDetail"
                }
                logEvent(event)
                summaryFragment.scrollToSection(position)
                app_bar_layout.setExpanded(false)

            }
        }
    }

    // Unidentified items show the entry for suggesting a name instead of the confirmed summary.
    private fun initUnknownItem() {
        tv_suggest_name.visibility = View.VISIBLE

        // 花名建议
        tv_suggest_name.setOnClickListener {
            logEvent("UnknownDetail_IKnownName")
            logEvent("SuggestNameDialog")
            DialogUtil.showSuggestName(context, object : OnSuggestNameListener {

                override fun onSuggestName(name: String) {

                    logEvent("Detail_SuggestName")

                    // A name this item already has as a suggestion is rejected locally with a
                    // toast, so no request is sent for it.
                    if (ItemUtils.isNameSuggested(item, name)) {
                        ToastUtils.showShort(R.string.search_suggest_text_already_suggest)
                        return
                    }

                    vm.suggestName(itemId, name)
                }

            })
        }
    }

    // If the item never loaded, isIdentified is still false, so the unknown-item close event is
    // logged.
    override fun onDestroy() {
        logEvent(if(isIdentified) "Detail_Close" else "UnknownDetail_Close")
        super.onDestroy()
    }

    // Called by the comment input through IComment; the arguments are passed to the view model
    // unchanged, and the response arrives on the AddCommentMessage observer.
    override fun addComment(userId: Long?, itemId: Long?, commentId: Long?, imageList: MutableList<String>?, message: String?) {
        vm.addComment(userId, itemId, commentId, imageList, message)
    }

    /*
    点赞 评论 返回原界面 显示赞的数目 ， 评论的数目
     */
    internal fun setResultOK() {
        activity?.setResult(Activity.RESULT_OK,
            Intent().apply {
                putExtra(RESULT_ITEM, item)
            })
    }
}

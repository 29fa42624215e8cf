/*
 * Shows a pull-to-refresh list of items loaded through GetIdentifyItemsMessage and sends each
 * row's taps (image, comment, suggest name, like, share, more) to the view model or to other
 * screens. The view model owns dataList and exposes one observable per response type. Each success
 * handler finds the row by item id and redraws only that row with a named payload. The detail
 * screen is opened with request code 18, and an OK result replaces the item in both the view model
 * list and the adapter. Items posted over EventBus with an unknown status are passed to the view
 * model to add.
 */
package com.zaldanor.app.view.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupMenu
import androidx.core.app.ActivityOptionsCompat
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.app.adapter.CommunityAdapter
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.controller.PageableController
import com.zaldanor.app.common.util.DialogUtil
import com.zaldanor.app.common.util.ItemUtils
import com.zaldanor.app.common.util.OnSuggestNameListener
import com.zaldanor.app.common.util.ShareUtil
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.databinding.EmptyViewBinding
import com.zaldanor.app.databinding.FragmentCommunityBinding
import com.zaldanor.app.ext.STATUS_UNKNOWN
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.ext.start
import com.zaldanor.app.view.detail.CommonVerticalListDialog
import com.zaldanor.app.view.detail.DetailActivity
import com.zaldanor.app.view.detail.IComment
import com.zaldanor.app.view.setting.ReportFragment
import com.zaldanor.app.vm.main.CommunityViewModel
import com.zaldanor.base.fragment.FragmentHelper
import com.zaldanor.data.events.IdentifyItemEvent
import com.zaldanor.utils.app.ResUtils
import com.zaldanor.utils.ui.ToastUtils
import com.mirivex.generatedAPI.api.comment.AddCommentMessage
import com.mirivex.generatedAPI.api.enums.ReportReasonType
import com.mirivex.generatedAPI.api.item.GetIdentifyItemsMessage
import com.mirivex.generatedAPI.api.item.SubmitItemSuggestionMessage
import com.mirivex.generatedAPI.api.model.Comment
import com.mirivex.generatedAPI.api.model.Item
import com.mirivex.generatedAPI.api.user.CollectMessage
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommunityFragment : BaseFragment<FragmentCommunityBinding>(), IComment {

    /**
     * Only forwards to the interface's own implementation, so the input dialog's behaviour is
     * defined in IComment.
     */
    override fun showCommentInputDialog(itemId: Long?, comment: Comment?) {
        super.showCommentInputDialog(itemId, comment)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_community
    }

    /**
     * Inflated once in initController and handed to the controller, which decides when it is
     * shown.
     */
    private lateinit var errorView: EmptyViewBinding
    private lateinit var vm: CommunityViewModel
    private lateinit var adapter: CommunityAdapter

    /**
     * Ties the view model, adapter and swipe layout together for loading pages into the list.
     */
    private lateinit var controller: PageableController<GetIdentifyItemsMessage, Item>

    /**
     * initController must run first because it creates vm and adapter, which addSubscription and
     * the reload below use.
     */
    override fun doCreateView(savedInstanceState: Bundle?) {
        initController()
        initView()
        registerEventBus()
        addSubscription()

        // The refresh spinner is turned on by hand so the first load shows progress like a
        // pull-to-refresh would.
        binding.srl.isRefreshing = true
        vm.reload()
    }

    private fun initController() {
        vm = getViewModel(CommunityViewModel::class.java)
        adapter = CommunityAdapter()
        // Binding gives the adapter its RecyclerView, and openDetail looks up row views through it
        // with getViewByPosition.
        adapter.bindToRecyclerView(binding.rv)
        controller = PageableController(this, vm, adapter, binding.srl)
        errorView = DataBindingUtil.inflate<EmptyViewBinding>(
            layoutInflater,
            R.layout.empty_view,
            null,
            false
        )
        errorView.btn.setSingleClickListener(600L) {
            vm.reload()
        }
        controller.setErrorView(errorView.root)
        // The same position i indexes both vm.dataList and adapter.data, so the two lists must
        // keep the same order and length.
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                when (view.id) {
                    R.id.item_image -> {
                        logEvent("Community_Detail")
                        openDetail(view, i)
                    }
                    R.id.iv_comment -> {
                        logEvent("Community_Comment")
                        showCommentInputDialog(vm.dataList[i].itemId)
                        adapter.notifyItemChanged(i)
                    }
                    R.id.iv_edit -> {
                        logEvent("SuggestNameDialog")
                        // A duplicate suggestion, as judged by ItemUtils.isNameSuggested, only
                        // shows a toast and sends no request.
                        DialogUtil.showSuggestName(context, object : OnSuggestNameListener {
                            override fun onSuggestName(name: String) {
                                logEvent("community_SuggestName")
                                val item = vm.dataList[i]
                                if (ItemUtils.isNameSuggested(item, name)) {
                                    ToastUtils.showShort(R.string.search_suggest_text_already_suggest)
                                } else {
                                    vm.suggestName(
                                        vm.dataList[i],
                                        name
                                    )
                                }
                            }

                        })
                    }
                    com.zaldanor.picturefish.R.id.iv_like -> {
                        logEvent("Community_Like")
                        doCollect(view, adapter.data[i] as Item)
                    }
                    com.zaldanor.picturefish.R.id.iv_share -> {
                        logEvent("Community_Share")
                        doShare(view, adapter.data[i] as Item)
                    }
                    R.id.more -> {
                        showPopupMenu(view, adapter.data[i] as Item)
                    }
                }
            }
        })
    }

    private fun addSubscription() {
        // Each handler below matches by item id rather than position, so a response for an item no
        // longer in the list (index -1) is ignored.
        vm.getObservable(CollectMessage::class.java).observe(this, Observer {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<CollectMessage>() {
                override fun success(data: CollectMessage?) {
                    super.success(data)
                    data ?: return
                    // The collect request stores its id as a String under parameter_id, so "42"
                    // becomes 42L here; the other two handlers read a Long under item_id.
                    val id = (data.params["parameter_id"] as? String)?.toLong() ?: return
                    val idx = vm.dataList.indexOfFirst { it.itemId == id }
                    if (idx == -1) {
                        return
                    }
                    // The payload string lets the adapter redraw only the collect state instead of
                    // rebinding the whole row.
                    adapter.notifyItemChanged(idx, "payload_collect")
                }
            })
        })

        vm.getObservable(AddCommentMessage::class.java).observe(this, Observer {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<AddCommentMessage>() {
                override fun success(data: AddCommentMessage?) {
                    super.success(data)
                    data ?: return
                    val id = (data.params["item_id"] as? Long) ?: return
                    val idx = vm.dataList.indexOfFirst { it.itemId == id }
                    if (idx == -1) {
                        return
                    }
                    adapter.notifyItemChanged(idx, "payload_comment")
                }
            })
        })

        vm.getObservable(SubmitItemSuggestionMessage::class.java).observe(this, Observer{
            ResponseUtil.handleResult(it, object: DefaultResponseHandler<SubmitItemSuggestionMessage>(){
                override fun success(data: SubmitItemSuggestionMessage?) {
                    super.success(data)
                    data ?: return
                    val id = (data.params["item_id"] as? Long) ?: return
                    val idx = vm.dataList.indexOfFirst { it.itemId == id }
                    if (idx == -1) {
                        return
                    }
                    adapter.notifyItemChanged(idx, "payload_vote")
                    // The thanks dialog appears only after the suggested item was found in the
                    // list and redrawn.
                    DialogUtil.showThanksForIdentificationDialog(this@CommunityFragment)
                }
            })
        })
    }

    /**
     * The report entry opens a reason list, and a choice there launches ReportFragment with the
     * reason enum and the item id as a Long. The share entry reuses doShare.
     */
    private fun showPopupMenu(anchor: View, item: Item) {
        val popup = PopupMenu(anchor.context, anchor)
        popup.menuInflater.inflate(R.menu.community_item_menu, popup.menu)
        popup.setOnMenuItemClickListener { menuItem ->
            return@setOnMenuItemClickListener when (menuItem.itemId) {
                R.id.report -> {
                    logEvent("Community_More_Report")
                    CommonVerticalListDialog.buildCommonReportDialog(context, object: CommonVerticalListDialog.OnReportItemClickListener {
                        override fun onItemClicked(fragment: DialogFragment?, type: String?, typeValue: Int) {
                            FragmentHelper.Builder(ReportFragment::class.java)
                                .put("arg_reason", ReportReasonType.fromValue(typeValue))
                                .put("arg_item_id", item.itemId.toLong())
                                .launch(context)
                        }
                    }).show(childFragmentManager, "CommonVerticalDialog")
                    // Returning true marks the click as handled; ids not matched fall through to
                    // false.
                    true
                }
                R.id.share -> {
                    logEvent("Community_More_Share")
                    doShare(anchor, item)
                    true
                }
                else -> false
            }
        }
        popup.show()
    }

    /**
     * Only sends the request; the row is redrawn later by the CollectMessage observer in
     * addSubscription.
     */
    private fun doCollect(anchor: View, item: Item) {
        vm.collect(item)
    }

    private fun doShare(anchor: View, item: Item) {
        // When the fragment is detached, activity is null and sharing is skipped.
        activity?.let { ShareUtil.shareItem(it, item) }
    }


    private fun initView() {
        binding.navBar.toolbarTitle.setText(R.string.community_text_title)
        binding.navBar.toolbarTitle.visibility = View.VISIBLE
        binding.srl.setColorSchemeColors(ResUtils.getColor(R.color.Theme))
        binding.rv.layoutManager = LinearLayoutManager(context)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results leave the list unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // the detail page returns the possibly changed item
            18 -> {
                val item = data?.getSerializableExtra("result_item")
                // getSerializableExtra returns a Serializable, so anything that is not an Item is
                // ignored.
                if (item == null || item !is Item) {
                    return
                }
                val idx = vm.dataList.indexOfFirst { it.itemId == item.itemId }
                if (idx == -1) {
                    return
                }
                // Both lists are updated at the same index so they stay in step for later position
                // lookups.
                vm.dataList[idx] = item
                adapter.data[idx] = item
                // All three payloads are sent because the detail screen may have changed the like,
                // vote and comment state.
                adapter.notifyItemChanged(idx, "payload_collect")
                adapter.notifyItemChanged(idx, "payload_vote")
                adapter.notifyItemChanged(idx, "payload_comment")
            }
        }
    }

    private fun openDetail(view: View, position: Int) {
        val item = adapter.data[position] as Item
        // The image url prefers the thumbnail and falls back to picUrl when the thumbnail is null.
        val bundle = bundleOf(
            "arg_key_item_id" to item.itemId,
            "arg_key_auth_key" to item.authKey,
            "arg_image_url" to (item.thumbnail ?: item.picUrl),
            "arg_from" to 1
        )
        var view = view
        // The row's own item_image view, if the adapter can still find it, replaces the clicked
        // view as the shared element.
        adapter.getViewByPosition(position, R.id.item_image)?.let {
            view = it
        }
        // The transition name "item_image" must match the one the detail screen uses for the
        // animation to connect.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), view, "item_image")
        start(DetailActivity::class.java, bundle, 18, options)
    }

    /**
     * The target item is looked up by itemId in adapter.data; if none matches, no comment request
     * is sent.
     */
    override fun addComment(userId: Long?, itemId: Long?, commentId: Long?, imageList: MutableList<String>?, message: String?) {
        adapter.data.find { it.itemId == itemId }?.let {
            vm.addComment(it, itemId, commentId, imageList, message)
        }
    }

    /**
     * MAIN delivery means vm.addItem runs on the UI thread that also reads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIdentifyItemEvent(identifyItemEvent: IdentifyItemEvent) {
        val item = identifyItemEvent.item
        // Items with a null status or any status other than STATUS_UNKNOWN are not added.
        if (item.status != null && item.status == item.STATUS_UNKNOWN) {
            vm.addItem(identifyItemEvent.item)
        }
    }

}

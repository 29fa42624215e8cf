/*
 * Shows a user's page: a list of that user's footprint items grouped under date headers, topped by
 * header views for a premium prompt, a profile card, a premium profile card and item counts.
 * doCreateView resolves the user id, builds the pageable controller, then wires views, listeners
 * and LiveData subscriptions in that order. The controller loads pages through MeViewModel and
 * passes each list to handleDataList, which flattens it into typed rows for the multi-type
 * adapter. On the signed-in user's own page, every emission of the app-wide user LiveData reloads
 * the list and switches between the regular and premium profile cards. Event bus posts about
 * identified items, and responses for hiding items and loading the profile, feed back into the
 * view model and the toolbar.
 */
package com.zaldanor.app.view.main

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.controller.BasePageableController
import com.zaldanor.app.common.util.DateUtils
import com.zaldanor.app.common.util.DialogUtil
import com.zaldanor.app.common.util.ShareUtil
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.databinding.FragmentMeBinding
import com.zaldanor.app.entity.BaseMultiEntity
import com.zaldanor.app.ext.STATUS_CONFIRM
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.ext.start
import com.zaldanor.app.view.billing.BillingActivity
import com.zaldanor.app.view.billing.PremiumCenterFragment
import com.zaldanor.app.view.core.CoreActivity
import com.zaldanor.app.view.detail.DetailActivity
import com.zaldanor.app.view.setting.ProfileFragment
import com.zaldanor.app.view.setting.SettingActivity
import com.zaldanor.app.vm.main.MeViewModel
import com.zaldanor.app.vm.main.MeViewModel.YearMonthDay
import com.zaldanor.base.activity.RuntimePermissionActivity
import com.zaldanor.base.fragment.FragmentHelper
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.base.widget.ImageViewerFragment
import com.zaldanor.data.events.IdentifyItemEvent
import com.zaldanor.utils.app.ResUtils
import com.mirivex.generatedAPI.api.item.GetFootprintItemsMessage
import com.mirivex.generatedAPI.api.item.HideFootprintItemMessage
import com.mirivex.generatedAPI.api.model.Item
import com.mirivex.generatedAPI.api.model.User
import com.mirivex.generatedAPI.api.user.ProfileMessage
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeFragment : BaseFragment<FragmentMeBinding>() {

    /**
     * Header views are inflated in initView and stay lateinit until then, so initListener and
     * addSubscriptions must run after initView or they throw.
     */
    private lateinit var itemCountsView: View
    private lateinit var profileView: View
    private lateinit var profilePremiumView: View
    private lateinit var goPremiumView: View

    /**
     * Created with the fragment, bound to the RecyclerView in initView, and shared with the
     * controller, which replaces its rows through setNewDiffData.
     */
    private val adapter = Adapter()

    private lateinit var vm: MeViewModel

    /**
     * Built in doCreateView before initView, because the error view's retry button and the user
     * observer in initView both call refresh on it.
     */
    private lateinit var controller: MePageableController

    override fun getLayoutResId(): Int = R.layout.fragment_me

    /**
     * Registers with the event bus on each start so onIdentifyItemEvent can receive
     * IdentifyItemEvent posts.
     */
    override fun onStart() {
        super.onStart()
        registerEventBus()
    }

    override fun doCreateView(savedInstanceState: Bundle?) {
        vm = getViewModel(MeViewModel::class.java)
        // The user id comes from the ARG_USER_ID argument when it holds a Long; otherwise it is
        // the signed-in User's id, and 0L when neither exists, e.g. when the page is opened
        // without arguments and before any User value is set.
        vm.userId = arguments?.getSerializable(ARG_USER_ID) as? Long
            ?: (AppViewModel.getInstance().user.value as? User)?.userId ?: 0L
        // The controller is handed the same srl SwipeRefreshLayout that initView later colours.
        controller = MePageableController(this, vm, adapter, requireView().findViewById(R.id.srl))
        initView()
        initListener()
        addSubscriptions()
    }

    private fun initView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl)
            .setColorSchemeColors(ResUtils.getColor(R.color.Theme))
        initToolbar()
        adapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv))
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Views are inflated with a null parent so they can be given to the adapter as header
        // views and to the controller as its error view.
        LayoutInflater.from(context).apply {
            val errorView = inflate(R.layout.empty_view, null)
            errorView.findViewById<Button>(R.id.btn).setOnClickListener {
                controller.refresh()
            }
            controller.setErrorView(errorView)
            goPremiumView = inflate(R.layout.layout_go_premium, null)
            profileView = inflate(R.layout.layout_me_profile, null)
            profilePremiumView = inflate(R.layout.layout_me_profile_premium, null)
            itemCountsView = inflate(R.layout.layout_me_item_counts, null)
            // The order of these calls fixes the order of the headers above the list: go-premium,
            // profile, premium profile, item counts.
            adapter.addHeaderView(goPremiumView)
            adapter.addHeaderView(profileView)
            adapter.addHeaderView(profilePremiumView)
            adapter.addHeaderView(itemCountsView)
        }
        // The premium card starts hidden; only the observer below can show it, so on another
        // user's page it stays hidden.
        profilePremiumView.visibility = View.GONE
        // Only the signed-in user's own page follows AppViewModel.user; each emission copies the
        // new userId into the view model and reloads the list.
        if (vm.isSelf()) {
            AppViewModel.getInstance().user.observe(this, Observer {
                vm.userId = it.userId
                controller.refresh()
                // Exactly one profile card is shown. With isVip true the premium card is visible
                // and the go-premium header and regular card are hidden; with false it is the
                // other way round.
                val isVip = AppViewModel.isVip()
                goPremiumView.visibility = if (isVip) View.GONE else View.VISIBLE
                profileView.visibility = if (isVip) View.GONE else View.VISIBLE
                profilePremiumView.visibility = if (isVip) View.VISIBLE else View.GONE
                // This local shadows the field, so the avatar, nickname and click listeners below
                // bind to whichever card is currently visible.
                val profileView = if (isVip) profilePremiumView else profileView
                Glide.with(profileView).asBitmap()
                    .load(it.headImgUrl)
                    .centerCrop()
                    .circleCrop()
                    .placeholder(R.drawable.default_portrait)
                    .into(profileView.findViewById<ImageView>(R.id.iv_avatar))
                profileView.findViewById<TextView>(R.id.tv_nickname).text =
                    it.nickname

                // Listeners are set again on every emission, so they capture the latest user's
                // avatar URL.
                profileView.findViewById<ImageView>(R.id.iv_avatar)
                    .setSingleClickListener(600) { _ ->
                        ImageViewerFragment.open(profileView.context, arrayListOf(it.headImgUrl))
                    }
                profileView.findViewById<TextView>(R.id.tv_nickname)
                    .setSingleClickListener(600) { _ ->
                        logEvent("Me_Profile")
                        FragmentHelper.open(ProfileFragment::class.java)
                            .launch(profileView.context)
                    }
                // Opens billing with a source tag naming this page as the entry point.
                goPremiumView.findViewById<LinearLayout>(R.id.ll_go_premium)
                    .setSingleClickListener(600) {
                        BillingActivity.start(
                            activity,
                            "goPremium_on_Mepage"
                        )
                    }
            })
        } else {
            // On another user's page the list loads once, using the id from the arguments.
            controller.refresh()
        }
    }

    private fun initToolbar() {
        // The toolbar sits inside the included navi_bar layout and uses an id from the data
        // module's R class.
        val toolbar = requireView().findViewById<View>(R.id.navi_bar)
            .findViewById<Toolbar>(com.zaldanor.data.R.id.toolbar)
        toolbar.inflateMenu(R.menu.me_menu_self)
        // Any menu item opens settings, since the listener ignores which one was tapped; returning
        // true marks the click as handled.
        toolbar.setOnMenuItemClickListener {
            logEvent("Me_Settings")
            SettingActivity.start(context)
            true
        }
    }

    private fun initListener() {
        itemCountsView.findViewById<Button>(R.id.bt_share)
            .setSingleClickListener(600) {
                logEvent("Me_Share")
                activity?.let {
                    ShareUtil.shareAPP(it)
                }
            }

        // The position is used directly as an index into adapter.data, and only the row types that
        // registered a child id in convert reach these branches.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_delete -> {
                    logEvent("Me_DeleteItem")
                    AlertDialog.Builder(context)
                        .setMessage(R.string.personal_center_text_confirm_delete)
                        .setPositiveButton(R.string.text_delete) { _, _ ->
                            logEvent("Me_DeleteItemConfirm")
                            // getOrNull yields nothing, and no delete is sent, when the position
                            // is past the end of the current data by the time the user confirms.
                            adapter.data.getOrNull(position)?.let {
                                vm.delete((it as BaseMultiEntity).item as Item)
                            }
                        }
                        .show()
                }
                R.id.cv_container -> {
                    logEvent("Me_ItemDetail")
                    // Only TYPE_ITEM rows register cv_container, so the row's payload here is an
                    // Item.
                    val item = (adapter.data[position] as BaseMultiEntity).item as Item
                    // The detail screen gets the thumbnail when one exists, otherwise picUrl, plus
                    // a fixed arg_from value of 2.
                    val bundle = bundleOf(
                        "arg_key_item_id" to item.itemId,
                        "arg_key_auth_key" to item.authKey,
                        "arg_image_url" to (item.thumbnail ?: item.picUrl),
                        "arg_from" to 2,
                    )
                    // The clicked view is shared with the detail screen under the transition name
                    // "item_image".
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        requireActivity(),
                        view,
                        "item_image"
                    )
                    start(
                        this,
                        DetailActivity::class.java,
                        bundle,
                        null, options,
                        true
                    )
                }
                // bt_picture exists only on the empty row. Capture opens only when the host
                // activity is a RuntimePermissionActivity; otherwise the tap does nothing.
                R.id.bt_picture -> {
                    logEvent("Me_Capture")
                    (activity as? RuntimePermissionActivity)?.let { activity ->
                        CoreActivity.start(activity)
                    }
                }
            }
        }
        profilePremiumView.findViewById<LinearLayout>(R.id.ll_premium_center)
            .setSingleClickListener(600) {
                logEvent("Me_PremiumCenter")
                FragmentHelper.open(PremiumCenterFragment::class.java)
                    .launch(context)
            }
        // Each refresh also requests the profile, whose success response sets the toolbar title.
        controller.setOnRefreshListener {
            vm.getProfile()
        }
    }

    private fun addSubscriptions() {
        // The counter uses the singular string only when the count is exactly 1, so 0 and 2 both
        // get the plural one; each new count is also passed to the rate-dialog check.
        vm.totalCount.observe(this, Observer {
            itemCountsView.apply {
                findViewById<TextView>(R.id.tv_count).text = it.toString()
                findViewById<TextView>(R.id.tv_count_unit).text =
                    getString(if (it == 1) R.string.personal_center_text_single_item_collected else R.string.personal_center_text_multipel_item_collected)
            }
            DialogUtil.checkShowRateDialogByCount(activity, it)
        })
        // Hide responses go to the default handler, whose behaviour is not overridden.
        vm.getObservable(HideFootprintItemMessage::class.java).observe(this, Observer {
            ResponseUtil.handleResult(it, HideFootprintResponseHandler())
        })
        vm.getObservable(ProfileMessage::class.java).observe(this, Observer {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<ProfileMessage>() {
                override fun success(data: ProfileMessage?) {
                    super.success(data)
                    // On success the toolbar title shows the profile's nickname and becomes
                    // visible; a null payload leaves the title text null.
                    requireView().findViewById<View>(R.id.navi_bar)
                        .findViewById<TextView>(R.id.toolbar_title).apply {
                            text = data?.user?.nickname
                            visibility = View.VISIBLE
                        }
                }
            })
        })
    }

    /**
     * Delivered on the main thread, so the view model receives the identified item on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIdentifyItemEvent(identifyItemEvent: IdentifyItemEvent) {
        vm.identified(identifyItemEvent.item)
    }

    companion object {
        private const val TAG = "MeFragment"

        const val ARG_USER_ID = "arg_user_id"

        /**
         * Row type ids must match the itemType values built in handleDataList and the layouts
         * registered in Adapter's init.
         */
        private const val TYPE_ITEM = 0
        private const val TYPE_DATE = 1
        private const val TYPE_EMPTY = 2
    }

    private class HideFootprintResponseHandler :
        DefaultResponseHandler<HideFootprintItemMessage>()

    /**
     * Starts empty; its rows come only from the controller's setNewDiffData.
     */
    private class Adapter :
        BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder>(emptyList()) {

        /**
         * Each row type maps to one layout, and convert branches on the same three ids.
         */
        init {
            addItemType(TYPE_ITEM, R.layout.list_item_item)
            addItemType(TYPE_DATE, R.layout.list_header_item_group)
            addItemType(TYPE_EMPTY, R.layout.layout_me_empty_view)
        }

        override fun convert(helper: BaseViewHolder, multiItem: BaseMultiEntity) {
            when (multiItem.itemType) {
                TYPE_ITEM -> {
                    helper.itemView.apply {
                        val item = multiItem.item as Item
                        Glide.with(context).load(item.thumbnail)
                            .placeholder(R.drawable.pic_no_picture)
                            .into(findViewById<ImageView>(R.id.iv))
                        // An item counts as identified when its status equals STATUS_CONFIRM.
                        // Identified items show their name with the bottom cover; others show the
                        // waiting text under the full cover.
                        val hasIdentified = item.status == item.STATUS_CONFIRM
                        findViewById<TextView>(R.id.tv_name).text = if (hasIdentified) item.name else
                            context.getString(R.string.personal_center_text_waiting_for_identification)
                        findViewById<View>(R.id.v_bottom_cover).visibility = if (hasIdentified) View.VISIBLE else View.GONE
                        findViewById<View>(R.id.v_cover).visibility = if (hasIdentified) View.GONE else View.VISIBLE
                        // Location appears only when the explore flag is set, the location text is
                        // non-empty, and both coordinates are non-null and not both zero; e.g.
                        // (0.0, 12.5) shows it and (0.0, 0.0) hides it.
                        if (AppViewModel.hasExplore
                            && !TextUtils.isEmpty(item.location)
                            && item.latitude != null
                            && item.longitude != null
                            && (item.latitude != 0.0 || item.longitude != 0.0
                                    )
                        ) {
                            findViewById<TextView>(R.id.tv_location).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_location).text = item.location
                        } else {
                            findViewById<TextView>(R.id.tv_location).visibility = View.GONE
                        }
                    }
                    // Registering these ids is what routes taps on them to the fragment's child
                    // click listener.
                    helper.addOnClickListener(R.id.iv_delete)
                        .addOnClickListener(R.id.cv_container)
                }
                TYPE_DATE -> {
                    helper.itemView.apply {
                        // Date rows carry a YearMonthDay and show its day number and month string.
                        val item = multiItem.item as YearMonthDay
                        findViewById<TextView>(R.id.tv_day).text = item.day.toString()
                        findViewById<TextView>(R.id.tv_month).text = DateUtils.getMonthString(item.month)
                    }
                }
                TYPE_EMPTY -> {
                    helper.addOnClickListener(R.id.bt_picture)
                }
            }
        }
    }

    /**
     * Loads footprint item pages through the base controller, which passes each resulting Item
     * list to handleDataList.
     */
    private class MePageableController(
        lifecycleOwner: LifecycleOwner,
        private val vm: MeViewModel,
        private val adapter: BaseMultiItemQuickAdapter<BaseMultiEntity, out BaseViewHolder>,
        srl: SwipeRefreshLayout? = null
    ) : BasePageableController<GetFootprintItemsMessage, Item>(lifecycleOwner, vm, adapter, srl) {
        override fun handleDataList(dataList: List<Item>?) {
            val newData = mutableListOf<BaseMultiEntity>().apply {
                // A null or empty list becomes a single empty row, which holds the capture button.
                if (dataList.isNullOrEmpty()) {
                    add(BaseMultiEntity(TYPE_EMPTY))
                } else {
                    // Items grouped by date, each group preceded by its date header
                    val groupedItems =
                        mutableMapOf<YearMonthDay, MutableList<Item>>()
                    // mutableMapOf keeps insertion order, so groups follow the order in which
                    // their dates first appear and items keep their relative order. For dates A,
                    // B, A the rows are header A, item 1, item 3, header B, item 2.
                    dataList.forEach {
                        val group = vm.getGroup(it)
                        // Grouping depends on YearMonthDay equality: two items fall in one group
                        // only when getGroup returns equal keys.
                        if (groupedItems.containsKey(group)) {
                            groupedItems[group]?.add(it)
                        } else {
                            groupedItems[group] = mutableListOf(it)
                        }
                    }

                    groupedItems.keys.forEach { group ->
                        add(BaseMultiEntity(TYPE_DATE, group))
                        groupedItems[group]?.forEach {
                            add(BaseMultiEntity(TYPE_ITEM, it))
                        }
                    }
                }

            }

            // Rows match when their entities are equal, or when both hold Items with the same
            // vm.getItemId. A changed item with the same id therefore counts as the same row, is
            // compared for contents, and is rebound rather than removed and re-added.
            adapter.setNewDiffData(object : BaseQuickDiffCallback<BaseMultiEntity>(newData) {
                override fun areItemsTheSame(
                    oldItem: BaseMultiEntity,
                    newItem: BaseMultiEntity
                ): Boolean {
                    return oldItem == newItem ||
                            (oldItem.item is Item
                                    && newItem.item is Item
                                    && vm.getItemId(oldItem.item as Item)
                                    == vm.getItemId(newItem.item as Item))
                }

                override fun areContentsTheSame(
                    oldItem: BaseMultiEntity,
                    newItem: BaseMultiEntity
                ): Boolean {
                    // Contents count as unchanged only when the entities compare equal.
                    return oldItem == newItem
                }
            })
        }

    }

}

/*
 * Builds the personal tab: a profile header that switches between guest, regular and VIP looks,
 * and a two-column grid of the user's collected items with pull-to-refresh, a per-item menu and
 * deletion. doCreateView sets things up in a fixed order: view setup, click listeners, the error
 * view, LiveData observers, and then a first refresh through the lazily built controller. The
 * controller turns the view model's item list into adapter entries. The shared AppViewModel user
 * and VIP data drive updateLayout, and delete and profile responses come back through the view
 * model's observables. EventBus events, registered in onStart, trigger a reload of the list or a
 * redraw of the adapter.
 */
package com.zaldanor.android.picturexx.splash.tabs

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.android.core.ext.setSingleClickListener
import com.zaldanor.android.picturexx.splash.R
import com.zaldanor.android.picturexx.splash.SplashExtraHelper
import com.zaldanor.android.picturexx.splash.controller.BaseRefreshableController
import com.zaldanor.android.picturexx.splash.databinding.FragmentMeBinding
import com.zaldanor.android.picturexx.splash.vm.main.MeViewModel
import com.zaldanor.base.entity.BaseMultiEntity
import com.zaldanor.base.fragment.BaseFragment
import com.zaldanor.base.routers.OpenAccountActivityRequest
import com.zaldanor.base.routers.OpenBillingActivityRequest
import com.zaldanor.base.routers.OpenPremiumCenterFragmentRequest
import com.zaldanor.base.routers.OpenProfileFragmentRequest
import com.zaldanor.base.routers.OpenResultChangeActivityRequest
import com.zaldanor.base.routers.OpenSettingActivityRequest
import com.zaldanor.base.share.ShareUtil
import com.zaldanor.base.utils.StatusBarUtil
import com.zaldanor.base.utils.data.DefaultResponseHandler
import com.zaldanor.base.utils.data.ResponseUtil
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.base.widget.CircleImageView
import com.zaldanor.component.generatedAPI.kotlinAPI.item.DeleteItemMessage
import com.zaldanor.component.generatedAPI.kotlinAPI.item.SimpleItem
import com.zaldanor.component.generatedAPI.kotlinAPI.user.GetUserMessage
import com.zaldanor.component.generatedAPI.kotlinAPI.user.User
import com.zaldanor.data.events.IdentifyItemEvent
import com.zaldanor.data.events.ResultChangeEvent
import com.zaldanor.utils.app.ResUtils
import com.zaldanor.utils.stability.LogUtils
import com.zaldanor.utils.ui.ToastUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeFragment: BaseFragment<FragmentMeBinding>() {
    /**
     * Resolved on first access, which normally happens inside doCreateView, through the listeners,
     * the observers or the controller.
     */
    private val vm by lazy { getViewModel(MeViewModel::class.java) }
    /**
     * Created with the fragment and bound in initView. Every position used by the click handlers
     * indexes into this adapter's data list.
     */
    private val adapter = SplashExtraHelper.Adapter()

    /**
     * Supplies the list conversion and row-identity rules that the shared refresh logic in
     * BaseRefreshableController uses for this tab.
     */
    internal class MeRefreshableController(
        lifecycleOwner: LifecycleOwner,
        private val vm: MeViewModel,
        adapter: BaseMultiItemQuickAdapter<BaseMultiEntity, out BaseViewHolder>,
        srl: SwipeRefreshLayout? = null
    ) : BaseRefreshableController<BaseMultiEntity>(
        lifecycleOwner, vm, adapter, srl
    ) {
        // Items in reverse order, followed by one extra entry of type 1
        override fun convertDataList(dataList: List<SimpleItem>?): List<BaseMultiEntity> {
            // Example: items [A, B, C] become type-0 entries C, B, A plus a type-1 entry with a
            // null item, so the adapter holds 4 entries. A null or empty list gives only the
            // type-1 entry.
            return (dataList?.map { BaseMultiEntity(0, it) }?.toMutableList()
                ?: mutableListOf()).apply {
                reverse()
                add(BaseMultiEntity(1, null))
            }
        }

        override fun judgeItemTheSame(
            newItem: BaseMultiEntity,
            oldItem: BaseMultiEntity
        ): Boolean {
            // Equal entries match at once; the trailing type-1 entry, with no item, matches only
            // itself. Otherwise two entries count as the same row when vm.getItemId gives the same
            // id, so a refreshed copy of an item is treated as an update in place.
            return oldItem == newItem || oldItem.item is SimpleItem && newItem.item is SimpleItem &&
                    vm.getItemId(oldItem.item as SimpleItem) == vm.getItemId(newItem.item as SimpleItem)
        }
    }

    /**
     * Lazy because it needs binding.meSrl. Its first use is setOnRefreshListener in initListener,
     * after the binding exists.
     */
    internal val controller by lazy {
        MeRefreshableController(this, vm, adapter, binding.meSrl)
    }

    private fun initView() {
        binding.meSrl.setColorSchemeColors(ResUtils.getColor(R.color.Theme))

        adapter.bindToRecyclerView(binding.rv)

        // Two columns scrolling vertically, so items of different heights interleave.
        binding.rv.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        // Adds the status bar height to the separator's existing height so the header clears the
        // status bar. Each call grows it again, so this must run only once per view.
        binding.vMeTopSep.layoutParams.height += StatusBarUtil.getStatusBarHeight()
    }

    private fun initListener() {
        // The avatar and the nickname area route the same way. The guest flag is read at click
        // time, so a sign-in takes effect without rebinding.
        requireView().findViewById<View>(R.id.ic_me_avatar).setSingleClickListener {
            if (AppViewModel.getInstance().isUserGuest) {
                logEvent("me_account")
                OpenAccountActivityRequest().post()
            } else {
                logEvent("me_profile")
                OpenProfileFragmentRequest().post()
            }
        }

        requireView().findViewById<View>(R.id.ll_nickname_container).setSingleClickListener {
            if (AppViewModel.getInstance().isUserGuest) {
                logEvent("me_account")
                OpenAccountActivityRequest().post()
            } else {
                logEvent("me_profile")
                OpenProfileFragmentRequest().post()
            }
        }

        requireView().findViewById<View>(R.id.iv_me_vip_support).setSingleClickListener {
            // Logs the membership state at the moment of the click as "Vip" or "NoVip".
            logEvent("me_premium_center", bundleOf("type" to if (AppViewModel.isVip()) "Vip" else "NoVip"))
            OpenPremiumCenterFragmentRequest("me_premium_service").post()
        }

        requireView().findViewById<View>(R.id.iv_me_share).setSingleClickListener {
            logEvent("me_share")
            ShareUtil.shareAPP(context)
        }

        requireView().findViewById<View>(R.id.iv_me_settings).setSingleClickListener {
            logEvent("me_settings")
            OpenSettingActivityRequest().post()
        }

        requireView().findViewById<View>(R.id.cl_me_buy_now).setSingleClickListener {
            logEvent("me_subscribe")
            OpenBillingActivityRequest("personal_center", "TurningPage_A").post()
        }

        // getOrNull hands a null entry to the helper for a stale or out-of-range position instead
        // of throwing. The two lambdas supply the menu action and the delete action.
        adapter.setOnItemChildClickListener { adapter, v, position ->
            SplashExtraHelper.handleItemChildClickListener(
                v.id,
                adapter.data.getOrNull(position),
                v, position,
                { itemPosition, anchor -> showMoreActionDialog(itemPosition, anchor) },
                { deleteCollection(it) })
        }

        // Swiping down asks the view model for the profile rather than calling controller.refresh
        // directly.
        controller.setOnRefreshListener {
            vm.getMeProfile()
        }
    }

    private fun addSubscriptions() {

        // Null user values are ignored, so the header keeps whatever it last drew.
        AppViewModel.getInstance().user.observe(this) { updateLayout(it ?: return@observe) }

        // A VIP change reloads the list and redraws the header with the current user, because the
        // VIP visuals come from AppViewModel.isVip() and not from the user object.
        AppViewModel.getInstance().vipInfo.observe(this) {
            controller.refresh(this)
            AppViewModel.getInstance().user.value?.run { updateLayout(this) }
        }

        vm.dataList.observe(this) {
            // Counts the raw data list, not the adapter entries. Three items show "(3)" while the
            // adapter holds 4 entries, including the trailing type-1 entry. A null list counts as
            // 0.
            val size = if (it.isNullOrEmpty()) 0 else it.size
            requireView().findViewById<TextView>(R.id.tv_me_collection_count).text = ResUtils.getString(R.string.personal_center_text_my_collections) + " ($size)"
        }

        // Only a success with non-null data redraws the header. Failures go to the default
        // handler's behaviour.
        vm.getObservable(GetUserMessage::class.java).observe(this) { res ->
            ResponseUtil.handleResult(res, object : DefaultResponseHandler<GetUserMessage>() {
                override fun success(data: GetUserMessage?) {
                    super.success(data)
                    data ?: return
                    LogUtils.d(GetUserMessage::class.java.simpleName + " Requested Successfully!")
                    updateLayout(data.user)
                }
            })
        }

        // Both outcomes hide the progress indicator and show a toast. Only a success reloads the
        // list so that the deleted item disappears.
        vm.getObservable(DeleteItemMessage::class.java).observe(this) {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<DeleteItemMessage>() {
                override fun success(data: DeleteItemMessage?) {
                    super.success(data)
                    data ?: return
                    hideProgress()
                    LogUtils.d(DeleteItemMessage::class.java.simpleName + " Requested Successfully!")
                    ToastUtils.showShort(R.string.personal_center_text_deleted)
                    controller.refresh(this@MeFragment)
                }

                override fun error(e: Throwable?) {
                    super.error(e)
                    hideProgress()
                    LogUtils.e(DeleteItemMessage::class.java.simpleName + " Requested Failed!", e?.message)
                    ToastUtils.showShort(R.string.personal_center_text_delete_fail)
                }
            })
        }
    }

    private fun initRefreshController() {
        // Inflated without a parent. The safe call means a layout with no btn view simply gets no
        // retry listener.
        val emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null)
        emptyView.findViewById<TextView>(R.id.btn)?.setOnClickListener {
            controller.refresh(this)
        }
        controller.setErrorView(emptyView)
    }

    /**
     * The VIP state comes from AppViewModel, so the user argument only supplies the avatar and the
     * nickname. VIP swaps the buy-now banner for the support icon, turns the avatar ring yellow
     * and shows the badge.
     */
    private fun updateLayout(user: User) {
        val isShowVipUX = AppViewModel.isVip()
        requireView().findViewById<ConstraintLayout>(R.id.cl_me_buy_now).visibility =
            if (isShowVipUX) View.GONE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_me_vip_support).visibility =
            if (isShowVipUX) View.VISIBLE else View.GONE
        requireView().findViewById<CircleImageView>(R.id.me_avatar_bg).setImageResource(
            if (isShowVipUX) R.color.VIPYellow else R.color.White
        )
        requireView().findViewById<ImageView>(R.id.iv_avatar_vip_symbol).visibility =
            if (isShowVipUX) View.VISIBLE else View.GONE

        // Tied to this fragment's lifecycle. The default portrait shows until the avatar loads.
        Glide.with(this).asBitmap().load(user.avatarUrl).centerCrop().circleCrop()
            .placeholder(R.drawable.default_portrait).into(requireView().findViewById<ImageView>(R.id.iv_avatar))

        requireView().findViewById<TextView>(R.id.tv_me_nickname).text = user.nickname
        // Overrides the nickname written just above: guests see the sign-in prompt instead of a
        // name.
        if (user.guestUser) {
            requireView().findViewById<TextView>(R.id.tv_me_nickname).text = ResUtils.getString(R.string.setting_text_sign_in)
        } else {
            requireView().findViewById<TextView>(R.id.tv_me_nickname).text = user.nickname
        }
    }

    private fun showMoreActionDialog(position: Int, v: View) {
        // Without an attached context no menu is shown.
        context ?: return
        PopupMenu(context, v).run {
            menuInflater.inflate(R.menu.me_item_more_action, this.menu)
            // Forced visible whatever the menu resource declares.
            this.menu.findItem(R.id.menu_item_change_result).isVisible = true
            this.setOnMenuItemClickListener { item ->
                when(item.itemId) {
                    R.id.menu_item_change_result -> {
                        logEvent("me_change_result")
                        // The entry is looked up when the menu item is tapped, not when the menu
                        // opened, so it reflects the adapter's data at that moment.
                        adapter.data.getOrNull(position)?.run {
                            val itemId = (this.item as SimpleItem).itemId
                            OpenResultChangeActivityRequest(itemId, "from_me_page").post()
                        }
                    }
                    R.id.menu_item_delete -> {
                        deleteCollection(position)
                    }
                    else -> { }
                }
                // Every menu click counts as consumed, including unrecognised ids.
                return@setOnMenuItemClickListener true
            }
            this.show()
        }
    }

    private fun deleteCollection(position: Int) {
        logEvent("me_delete")
        (adapter.data.getOrNull(position)?.item as? SimpleItem)?.run {
            AlertDialog.Builder(context)
                .setMessage(R.string.personal_center_text_confirm_delete)
                .setPositiveButton(R.string.text_delete) { _, _ ->
                    logEvent("me_delete_confirm")
                    // Runs only when the user confirms. The outcome arrives through the
                    // DeleteItemMessage observer.
                    vm.deleteItem(this.itemId)
                }.show()
        }
    }

    override fun getLayoutId() = R.layout.fragment_me

    /**
     * Listeners, the error view and the observers are all in place before the first refresh, so
     * its results and errors have somewhere to go.
     */
    override fun doCreateView(savedInstanceState: Bundle?) {
        logEvent("me")
        SplashExtraHelper.doExtraInitInMe(requireContext())

        initView()
        initListener()
        initRefreshController()
        addSubscriptions()
        controller.refresh(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with doExtraInitInMe, which is called in doCreateView.
        SplashExtraHelper.doExtraDestroyInMe()
    }

    override fun onStart() {
        super.onStart()
        // Registration happens on every start, so events reach this fragment whenever it is
        // visible again.
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIdentifyItemEvent(identifyItemEvent: IdentifyItemEvent) {
        // Events without an item are ignored. The whole adapter is redrawn because the affected
        // row's position is not known here.
        vm.identified(identifyItemEvent.item ?: return)
        adapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResultChangeEvent(evt: ResultChangeEvent) {
        // Any result change reloads the whole list instead of patching a single row.
        controller.refresh(this)
    }

    companion object {
        private val TAG = MeFragment::class.java.simpleName
    }
}

/*
 * Shows the premium service screen: a list of feature privilege cards under a header card and
 * above a blank footer, with analytics events for opening, closing and each tap. doCreateView
 * reads the caller tag, logs the open event, then builds the list, the toolbar and the click
 * handling in that order. Contact-us taps travel from the card's registered child view through the
 * adapter's child click listener to a router request, while the header's manage-membership link
 * posts its own request directly.
 */
package com.zaldanor.android.picturexx.payment.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.android.core.ext.finish
import com.zaldanor.android.core.ext.setSingleClickListener
import com.zaldanor.android.picturexx.payment.R
import com.zaldanor.android.picturexx.payment.databinding.FragmentPremiumCenterBinding
import com.zaldanor.android.picturexx.premium.centerprivilege.FeatureCardModel
import com.zaldanor.android.picturexx.premium.centerprivilege.FeaturePrivilegeUtils
import com.zaldanor.base.fragment.BaseFragment
import com.zaldanor.base.routers.ClickPremiumCenterContactUsRequest
import com.zaldanor.base.routers.OpenManageMembershipActivityRequest
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.component.generatedAPI.kotlinAPI.enums.ManagerSubscriptionPageType
import com.zaldanor.utils.app.ResUtils
import com.zaldanor.utils.ui.ViewUtils

class PremiumCenterFragment : BaseFragment<FragmentPremiumCenterBinding>() {

    /**
     * Shared by initView, which fills it, and initListener, which attaches the child click
     * handler.
     */
    private val adapter = Adapter()
    private var from = ""

    override fun getLayoutId() = R.layout.fragment_premium_center

    override fun doCreateView(savedInstanceState: Bundle?) {
        // A missing argument leaves from empty, and that empty value is still sent with the open
        // event.
        from = arguments?.getString(ARG_FROM) ?: ""
        logEvent("premium_center_page", bundleOf("from" to from))
        initView()
        initToolbar()
        initListener()
    }

    private fun initListener() {
        // Only views registered through addOnClickListener in convert reach this listener, so it
        // fires just for cards whose showButton is true.
        adapter.setOnItemChildClickListener { _, view, _ ->
            if (view.id == R.id.ll_privilege_contact_us) {
                logEvent("premium_center_contact_us")
                // With no fragment manager the tap is still logged but no request is posted.
                supportFragmentManager?.let {
                    ClickPremiumCenterContactUsRequest(it).post()
                }
            }
        }
    }

    private fun initToolbar() {
        // view!! throws if the fragment has no view yet, so this must run after the layout is
        // created.
        view!!.findViewById<View>(R.id.navi_bar).findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.personal_center_text_premium_service)
            setNavigationIcon(R.drawable.arrow_back_black)
            setNavigationOnClickListener { finish() }
        }
    }

    private fun initView() {
        adapter.bindToRecyclerView(view?.findViewById(R.id.rv))
        view!!.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)

        val headerView = LayoutInflater.from(context).inflate(R.layout.item_premium_center_top_card, null)
        // The manage-membership link is hidden only for the NONE page type and shown for every
        // other type.
        if (AppViewModel.getMembershipManageType() == ManagerSubscriptionPageType.NONE) {
            headerView.findViewById<TextView>(R.id.tv_privilege_manage_membership).visibility =
                View.GONE
        } else {
            headerView.findViewById<TextView>(R.id.tv_privilege_manage_membership).visibility =
                View.VISIBLE
        }
        headerView.findViewById<TextView>(R.id.tv_privilege_manage_membership)
            .setSingleClickListener {
                logEvent("premium_center_manage_membership")
                OpenManageMembershipActivityRequest("premium_privileges").post()
            }
        adapter.addHeaderView(headerView)
        adapter.setNewData(FeaturePrivilegeUtils.getFeaturePrivilegeData())

        val footerView = View(context)
        // The footer is an empty spacer as wide as the screen, its height taken from the x64
        // dimension through dp2px.
        footerView.layoutParams = ViewGroup.LayoutParams(ViewUtils.getScreenWidth(), ViewUtils.dp2px(ResUtils.getDimension(R.dimen.x64)))
        adapter.setFooterView(footerView)
    }


    override fun onDestroy() {
        logEvent("premium_center_page_close")
        super.onDestroy()
    }

    private class Adapter :
        BaseQuickAdapter<FeatureCardModel, BaseViewHolder>(R.layout.item_premium_center_privilege_card) {
        override fun convert(helper: BaseViewHolder, item: FeatureCardModel) {
            with(helper.itemView) {
                findViewById<ImageView>(R.id.iv_privilege_icon).setImageResource(item.image)
                findViewById<TextView>(R.id.tv_privilege_title).setText(item.title)
                findViewById<TextView>(R.id.tv_privilege_content).setText(item.detail)
                // Visibility is set in both branches because a recycled card view would otherwise
                // keep the previous card's button state.
                if (item.showButton) {
                    findViewById<LinearLayout>(R.id.ll_privilege_contact_us).visibility =
                        View.VISIBLE
                    helper.addOnClickListener(R.id.ll_privilege_contact_us)
                } else {
                    findViewById<LinearLayout>(R.id.ll_privilege_contact_us).visibility = View.GONE
                }
            }
        }
    }

    companion object {
        const val ARG_FROM = "arg_from"
    }

}

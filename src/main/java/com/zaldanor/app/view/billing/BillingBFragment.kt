/*
 * Renders a subscription paywall page whose free-trial switch swaps the texts, price and button
 * label between a trial offer and a direct purchase. The shared BillingViewModel holds the trial
 * flag, product type and SKU details, while the host BillingActivity starts purchases, shows the
 * restore dialog and logs events. doCreateView tags the page and logs an open event, then lays out
 * the policy text and sets freeTrial to true. Only after that does it wire listeners and
 * observers, so the freeTrial observer first draws the trial state. Switch changes write
 * freeTrial, and that observer redraws every dependent view.
 */
package com.zaldanor.app.view.billing

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.billing.BillingUtil
import com.zaldanor.app.common.util.PolicyViewUtil
import com.zaldanor.app.databinding.FragmentBillingBBinding
import com.zaldanor.app.ext.finish
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.vm.billing.BillingViewModel
import com.zaldanor.utils.app.ResUtils
import com.mirivex.generatedAPI.api.enums.PaymentProductType

class BillingBFragment : BaseFragment<FragmentBillingBBinding>() {
    /**
     * Assigned first in doCreateView because every later setup step reads it; touching it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var vm: BillingViewModel
    override fun doCreateView(savedInstanceState: Bundle?) {
        vm = getSharedViewModel(BillingViewModel::class.java)
        vm.currentPageName = "TurningPageB_Wallpaper"
        (activity as BillingActivity).logBillingEvent("TurningPageB_Wallpaper", bundleOf("action" to "open"))
        initView()
        initData()
        initListener()
        addSubscription()
    }

    private fun initData() {

        // Set before addSubscription attaches observers, so the freeTrial observer receives true
        // when it attaches and the page opens in trial mode.
        vm.freeTrial.value = true

    }

    private fun initView() {
        // Posted so the policy placement runs after the layout pass, when cl, the policy text and
        // the scroll view have been measured.
        requireView().findViewById<ConstraintLayout>(R.id.cl).post(Runnable {
            PolicyViewUtil.setPolicyPosition(
                activity,
                requireView().findViewById(R.id.cl),
                requireView().findViewById(R.id.tv_svc_pvc),
                requireView().findViewById(R.id.sv_billing_b)
            )
        })
        PolicyViewUtil.setPrivacyStyle(
            binding.tvSvcPvc,
            this,
            R.string.text_google_play_policy,
            ResUtils.getColor(R.color.Grey111111)
        )
    }

    private fun initListener() {
        val parentActivity = (activity as BillingActivity)
        // Buys whatever productType the view model holds at tap time; nothing in this page changes
        // it.
        requireView().findViewById<TextView>(R.id.tv_start).setSingleClickListener(600) {
            parentActivity.startPurchase(vm.productType)
        }
        requireView().findViewById<TextView>(R.id.tv_restore).setSingleClickListener(600) {
            parentActivity.showRestoreDialog()
        }
        requireView().findViewById<TextView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        // The switch only writes freeTrial; the observer in addSubscription does all the visual
        // switching.
        requireView().findViewById<SwitchCompat>(R.id.v_checked).setOnCheckedChangeListener { buttonView, isChecked ->
            parentActivity.logBillingEvent("TurningPageB_Wallpaper", bundleOf("action" to "Switch"))
            vm.freeTrial.value = isChecked
        }
    }

    private fun addSubscription() {
        // Fills the trial title from the Year19_7DT SKU only; if the list has no entry for that
        // SKU, the title keeps its previous text.
        vm.skuDetailsList.observe(this) { list ->
            val item = list.firstOrNull { it.sku == BillingUtil.productTypeSkuMap[PaymentProductType.Year19_7DT] }
            item?.let {
                val bestPrice = ResUtils.getString(R.string.vip_buy_money_text_subscribe_year, it.price)
                requireView().findViewById<TextView>(R.id.free_trial_title).text =
                    ResUtils.getString(R.string.vip_a_text_try_for_free_comma, bestPrice)
            }
        }

        // Runs once on attach and again on each toggle. If the SKU for vm.productType is in the
        // loaded list, its price fills both the title and tv_price, and exactly one of the two is
        // shown; with no list yet, those texts stay untouched but the toggles below still run.
        vm.freeTrial.observe(this) { trailEnabled ->
            var tempSku = BillingUtil.productTypeSkuMap[vm.productType]
            vm.skuDetailsList.value?.firstOrNull { it.sku == tempSku }?.let {
                val bestPrice = ResUtils.getString(R.string.vip_buy_money_text_subscribe_year, it.price)
                requireView().findViewById<TextView>(R.id.free_trial_title).text =
                    ResUtils.getString(R.string.vip_a_text_try_for_free_comma, bestPrice)
                requireView().findViewById<TextView>(R.id.free_trial_title).visibility =
                    if (trailEnabled) View.VISIBLE else View.GONE

                requireView().findViewById<TextView>(R.id.tv_price).visibility =
                    if (!trailEnabled) View.VISIBLE else View.GONE
                requireView().findViewById<TextView>(R.id.tv_price).text =
                    ResUtils.getString(R.string.vip_a_text_just_price, bestPrice)
            }

            // Each following pair is mutually exclusive: with trailEnabled true,
            // tv_free_trial_enabled and tv_dont_like_dont_pay show, while tv_not_sure_yet and
            // tv_enable_free_trial are gone, and false reverses all four.
            requireView().findViewById<LinearLayout>(R.id.ll_trail_enabled).setBackgroundResource(
                if (trailEnabled) R.drawable.shape_solid_d3f2eb_stroke_30c29a_g_4
                else R.drawable.shape_stroke_ff687a_g_4
            )

            requireView().findViewById<TextView>(R.id.tv_free_trial_enabled).visibility =
                if (trailEnabled) View.VISIBLE else View.GONE

            requireView().findViewById<TextView>(R.id.tv_not_sure_yet).visibility =
                if (!trailEnabled) View.VISIBLE else View.GONE

            requireView().findViewById<TextView>(R.id.tv_dont_like_dont_pay).visibility =
                if (trailEnabled) View.VISIBLE else View.GONE

            requireView().findViewById<TextView>(R.id.tv_enable_free_trial).visibility =
                if (!trailEnabled) View.VISIBLE else View.GONE

            requireView().findViewById<TextView>(R.id.tv_start).setText(
                if (trailEnabled) R.string.text_start_free_trial else R.string.text_start_now
            )
        }

        vm.billingCancelled.observe(this) {

        }
    }

    /**
     * Pairs with the open event logged in doCreateView, using the same page name.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as BillingActivity).logBillingEvent("TurningPageB_Wallpaper", bundleOf("action" to "close"))
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_billing_b
    }
}

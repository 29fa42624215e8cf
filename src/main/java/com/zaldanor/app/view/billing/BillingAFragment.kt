/*
 * A billing offer page that reads and writes a BillingViewModel obtained through
 * getSharedViewModel and calls its host BillingActivity to log "TurningPageA" events, start a
 * purchase or show the restore dialog. The free-trial switch starts checked when pageType equals
 * AB_VARIABLE_CHECKED and writes that state into freeTrial. An observer on freeTrial then redraws
 * the price line, the trial labels, the highlight background and the start button text. Prices
 * come from skuDetailsList, matched against the SKU that BillingUtil.productTypeSkuMap gives for
 * productType.
 */
package com.zaldanor.app.view.billing

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf

import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.billing.BillingUtil
import com.zaldanor.app.common.util.PolicyViewUtil
import com.zaldanor.app.databinding.FragmentBillingABinding
import com.zaldanor.app.ext.finish
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.vm.billing.BillingViewModel
import com.zaldanor.utils.app.ResUtils

class BillingAFragment : BaseFragment<FragmentBillingABinding>() {
    private lateinit var vm: BillingViewModel

    override fun getLayoutResId(): Int {
        return R.layout.fragment_billing_a
    }

    override fun doCreateView(savedInstanceState: Bundle?) {
        // vm is lateinit, so it must be assigned before initView, initListener, initData and
        // addSubscription run, since each of them reads it.
        vm = getSharedViewModel(BillingViewModel::class.java)

        vm.currentPageName = "TurningPageA"
        (activity as BillingActivity).logBillingEvent("TurningPageA", bundleOf("action" to "open"))

        initView()
        initListener()
        initData()
        addSubscription()
    }

    private fun initView() {
        // initView runs before initListener, so setting the initial checked state here fires no
        // change listener and logs no "Switch" event.
        view!!.findViewById<SwitchCompat>(R.id.v_checked).isChecked = (vm.pageType == vm.AB_VARIABLE_CHECKED)
        val cl = view!!.findViewById<ConstraintLayout>(R.id.cl)
        // Position the policy text once the layout has been measured
        cl.post {
            PolicyViewUtil.setPolicyPosition(
                activity,
                view!!.findViewById<ConstraintLayout>(R.id.cl),
                view!!.findViewById<TextView>(R.id.tv_svc_pvc),
                view!!.findViewById<ScrollView>(R.id.sv_billing_a)
            )
        }
        PolicyViewUtil.setPrivacyStyle(
            binding.tvSvcPvc,
            this,
            R.string.text_google_play_policy,
            ResUtils.getColor(R.color.Grey111111)
        )
    }

    private fun initListener() {
        val billingActivity = activity as BillingActivity
        view!!.findViewById<TextView>(R.id.tv_start).setSingleClickListener(600L) {
            billingActivity.startPurchase(vm.productType)
        }
        view!!.findViewById<TextView>(R.id.tv_restore).setSingleClickListener(600L) {
            billingActivity.showRestoreDialog()
        }
        view!!.findViewById<TextView>(R.id.iv_close).setOnClickListener {
            finish(this@BillingAFragment)
        }
        view!!.findViewById<SwitchCompat>(R.id.v_checked).setOnCheckedChangeListener { _, isChecked ->
            billingActivity
                .logBillingEvent("TurningPageA", bundleOf("action" to "Switch"))
            // Writing freeTrial triggers the observer registered in addSubscription, which redraws
            // every trial-dependent view.
            vm.freeTrial.value = isChecked
        }
    }

    private fun initData() {
        // The observer on freeTrial is added after this write, but LiveData delivers its latest
        // value to a new observer once the lifecycle is active, so the first layout still follows
        // pageType.
        vm.freeTrial.value = (vm.pageType == vm.AB_VARIABLE_CHECKED)
    }

    private fun addSubscription() {
        // The template here is chosen from pageType, not from the current freeTrial value. For
        // example, if pageType is AB_VARIABLE_CHECKED, the "then price" text is shown when the
        // list arrives even if the switch has since been turned off. If no entry matches the
        // mapped SKU, the price text is left unchanged.
        vm.skuDetailsList.observe(this) {
            val skuDetails = it.find { skuDetails ->
                skuDetails.sku ==
                        BillingUtil.productTypeSkuMap[vm.productType]
            }
            skuDetails?.let { skuDetails ->
                var fullPrice = ResUtils.getString(
                    R.string.vip_buy_money_text_subscribe_year,
                    skuDetails.price
                )
                if (vm.pageType == vm.AB_VARIABLE_CHECKED) {
                    view!!.findViewById<TextView>(R.id.tv_price).text =
                        ResUtils.getString(R.string.vip_a_text_then_price, fullPrice)
                } else {
                    view!!.findViewById<TextView>(R.id.tv_price).text =
                        ResUtils.getString(R.string.vip_a_text_just_price, fullPrice)
                }
            }
        }
        vm.freeTrial.observe(this) { freeTrial ->
            val sku = BillingUtil.productTypeSkuMap[vm.productType]
            // While skuDetailsList is still null, the price text is skipped, but the label and
            // button toggles below still apply.
            vm.skuDetailsList.value
                ?.find { skuDetails -> skuDetails.sku == sku }
                ?.let { skuDetails ->
                    val fullPrice = ResUtils.getString(
                        R.string.vip_buy_money_text_subscribe_year,
                        skuDetails.price
                    )
                    view!!.findViewById<TextView>(R.id.tv_price).text =
                        ResUtils.getString(
                            if (freeTrial) R.string.vip_a_text_then_price else R.string.vip_a_text_just_price,
                            fullPrice
                        )
                }

            // INVISIBLE keeps the title's space in the layout, while the other toggles below use
            // GONE, which collapses their space.
            view!!.findViewById<TextView>(R.id.free_trial_title).visibility =
                if (freeTrial) View.VISIBLE else View.INVISIBLE
            view!!.findViewById<LinearLayout>(R.id.ll_trail_enabled).setBackgroundResource(
                if (freeTrial) R.drawable.shape_solid_d3f2eb_stroke_30c29a_g_4 else R.drawable.shape_stroke_ff687a_g_4
            )

            view!!.findViewById<TextView>(R.id.tv_free_trial_enabled).visibility =
                if (freeTrial) View.VISIBLE else View.GONE
            view!!.findViewById<TextView>(R.id.tv_not_sure_yet).visibility =
                if (!freeTrial) View.VISIBLE else View.GONE

            view!!.findViewById<TextView>(R.id.tv_dont_like_dont_pay).visibility =
                if (freeTrial) View.VISIBLE else View.GONE
            view!!.findViewById<TextView>(R.id.tv_enable_free_trial).visibility =
                if (!freeTrial) View.VISIBLE else View.GONE

            view!!.findViewById<TextView>(R.id.tv_start).setText(if (freeTrial) R.string.text_start_free_trial else R.string.text_start_now)
        }
        // This observer has an empty body, so billingCancelled changes cause no visible effect on
        // this page.
        vm.billingCancelled.observe(this) { }
    }

    override fun onDestroy() {
        // This pairs with the "open" event logged in doCreateView and casts activity to
        // BillingActivity in the same way.
        super.onDestroy()
        (activity as BillingActivity).logBillingEvent("TurningPageA", bundleOf("action" to "close"))
    }
}

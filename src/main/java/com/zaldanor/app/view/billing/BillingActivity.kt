/*
 * Runs the subscription purchase screen. It connects a BillingManager, loads subscription SKU
 * details into BillingViewModel, and starts purchase or restore flows. Purchases from the billing
 * callback go to the view model for server verification or restore. The observers in
 * addSubscriptions then update the shared AppViewModel user, open PremiumFragment and finish. The
 * vm.restore flag, set by restore(), decides which of the two server calls onPurchasesUpdated
 * makes.
 */
package com.zaldanor.app.view.billing

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseActivity
import com.zaldanor.app.common.billing.BillingManager
import com.zaldanor.app.common.billing.BillingUtil
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.databinding.ActivityBillingBinding
import com.zaldanor.app.view.account.AccountActivity
import com.zaldanor.app.vm.billing.BillingViewModel
import com.zaldanor.base.fragment.FragmentHelper
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.utils.stability.LogUtils
import com.zaldanor.utils.ui.ToastUtils
import com.mirivex.generatedAPI.api.config.GetAppConfigMessage
import com.mirivex.generatedAPI.api.enums.PaymentProductType
import com.mirivex.generatedAPI.api.model.User
import com.mirivex.generatedAPI.api.payment.RestoreMessage
import com.mirivex.generatedAPI.api.payment.VerifyOrderMessage

class BillingActivity : BaseActivity<ActivityBillingBinding>(), BillingManager.BillingUpdatesListener {

    companion object {
        val TAG = BillingActivity::class.simpleName
        const val PAGE_A = "TurningPage-A"
        const val PAGE_B = "TurningPage-B-Wallpaper"
        private const val EXTRA_BILLING_PAGE = "extra_billing_page"
        private const val EXTRA_FROM = "extra_from"
        /**
         * Puts the caller tag and page into the intent and uses startActivityForResult only when a
         * requestCode is given, so only then does the caller get a result callback; a null
         * activity makes the call do nothing.
         */
        fun start(activity: Activity?, from: String, page: String = PAGE_A, requestCode: Int? = null) {
            activity?.also {
                val intent = Intent(activity, BillingActivity::class.java)
                intent.putExtra(EXTRA_FROM, from)
                intent.putExtra(EXTRA_BILLING_PAGE, page)
                if (requestCode != null) {
                    activity.startActivityForResult(intent, requestCode)
                } else {
                    activity.startActivity(intent)
                }
            }
        }

        /**
         * Sets the same extras as start but returns the intent without launching it, so the caller
         * chooses how to start it; page has no default here.
         */
        fun getBillingIntent(activity: Activity?, from: String, page: String): Intent {
            val intent = Intent(activity, BillingActivity::class.java)
            intent.putExtra(EXTRA_FROM, from)
            intent.putExtra(EXTRA_BILLING_PAGE, page)
            return intent
        }
    }

    /**
     * Created in doCreateView with this activity as its listener, and released in onDestroy.
     */
    private lateinit var billingManager: BillingManager
    lateinit var vm: BillingViewModel
    /**
     * Set once the billing client finishes setup; the SKU response measures elapsed time from it
     * to keep the progress indicator visible for at least minDelay.
     */
    var querySKUStartTime: Long = 0L

    private var page = PAGE_A
    private var from = ""

    override fun getLayoutResId(): Int = R.layout.activity_billing

    override fun doCreateView(savedInstanceState: Bundle?) {
        billingManager = BillingManager(this, this)
        vm = getViewModel(BillingViewModel::class.java)
        addSubscriptions()
        showProgress()
        // Missing extras fall back to page A and an empty source tag.
        page = intent.getStringExtra(EXTRA_BILLING_PAGE) ?: PAGE_A
        from = intent.getStringExtra(EXTRA_FROM) ?: ""
        when (page) {
            PAGE_B -> {
                // Popping billing_a_fragment inclusively takes page A off the back stack, so
                // pressing back on page B leaves the nav host instead of returning to page A.
                val options = NavOptions.Builder().setPopUpTo(
                    R.id.billing_a_fragment,
                    true
                ).build()
                findNavController(R.id.billing_nav_host_fragment).navigate(
                    R.id.billing_b_fragment,
                    null,
                    options
                )
            }
        }
    }

    /**
     * Releases the billing connection before the activity's own teardown runs.
     */
    override fun onDestroy() {
        billingManager.destroy()
        super.onDestroy()
    }

    /**
     * The timestamp set here is the reference point for the minimum progress time in the SKU
     * response handler.
     */
    override fun onBillingClientSetupSuccess() {
        querySkuDetails()
        querySKUStartTime = System.currentTimeMillis()
    }

    /**
     * Any setup failure shows a toast and closes the screen; responseCode is not inspected.
     */
    override fun onBillingClientSetupError(responseCode: Int) {
        ToastUtils.showShort(R.string.error_connect_fail)
        finish()
    }

    /**
     * Sends each reported purchase to the server: vm.restore in restore mode, otherwise
     * vm.verifyOrder. Progress is shown per purchase and hidden again by the matching observer in
     * addSubscriptions.
     */
    override fun onPurchasesUpdated(purchases: MutableList<Purchase>?) {
        LogUtils.d(TAG, "onPurchasesUpdated")
        if (isFinishing) return
        // A null or empty list is reported as a failure only in restore mode; otherwise it is
        // ignored.
        if (purchases.isNullOrEmpty()) {
            LogUtils.d(TAG, "onPurchasesUpdated() - purchases is empty.")
            if (vm.restore) {
                ToastUtils.showShort(R.string.text_failed)
            }
            return
        }
        if (vm.restore) {
            purchases.forEach { purchase ->
                showProgress()
                vm.restore(purchase)
            }
            // Cleared after a non-empty batch so later updates are verified as new orders; on an
            // empty list the early return comes first and the flag stays true.
            vm.restore = false
        } else {
            purchases.forEach { purchase ->
                showProgress()
                vm.verifyOrder(purchase)
            }
        }
    }

    override fun onPurchasesCancelled() {
        // Only flags the cancellation on the view model; nothing here hides progress or closes the
        // screen.
        vm.billingCancelled.value = true
    }

    private fun querySkuDetails() {
        if (isFinishing) return
        val startMs = System.currentTimeMillis()
        LogUtils.d(
            TAG,
            "querySkuDetails() got subscriptions and inApp SKU details lists for: " + (System.currentTimeMillis() - startMs) + "ms"
        )
        // Asks for every SKU in BillingUtil.productTypeSkuMap as a subscription type.
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS,
            BillingUtil.productTypeSkuMap.values.toList(),
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(
                    responseCode: Int,
                    skuDetailsList: MutableList<SkuDetails>?
                ) {
                    LogUtils.d(TAG, "querySkuDetail success.")
                    // keep the progress visible for at least this long
                    val minDelay = 500L
                    // With minDelay 500, a response 200 ms after setup posts hideProgress 300 ms
                    // later, while one after 700 ms hides at once. This runs before the response
                    // code is checked, so errors and empty lists also end the progress display.
                    if (System.currentTimeMillis() - querySKUStartTime > minDelay) {
                        hideProgress()
                    } else {
                        Handler().postDelayed(
                            Runnable {
                                hideProgress()
                            },
                            minDelay - (System.currentTimeMillis() - querySKUStartTime)
                        )
                    }
                    // Any code other than OK is logged and the list is dropped.
                    when (responseCode) {
                        BillingClient.BillingResponse.OK -> {

                        }
                        else -> {
                            LogUtils.d(
                                TAG,
                                "Unsuccessful query for type: " + BillingClient.SkuType.SUBS + ". Error code: $responseCode"
                            )
                            return
                        }
                    }
                    if (skuDetailsList.isNullOrEmpty()) {
                        LogUtils.d(TAG, "onSkuDetailsResponse empty SkuDetails.")
                        return
                    }
                    // Only a non-empty list from a successful query reaches vm.skuDetailsList.
                    vm.skuDetailsList.value = skuDetailsList
                    LogUtils.d(TAG, "querySkuDetail success.")

                    LogUtils.d(TAG, "querySkuDetail success.")
                    if (System.currentTimeMillis() - querySKUStartTime > minDelay) {
                        hideProgress()
                    } else {
                        Handler().postDelayed(Runnable {
                            hideProgress()
                        }, minDelay - (System.currentTimeMillis() - querySKUStartTime))

                    }
                }
            })

    }

    /**
     * Reads the product type from the shared user, which the verify, restore or config observer
     * has just updated, and casts that value to User. It logs either a payment or a restore
     * success, then opens PremiumFragment and closes this screen.
     */
    fun onPurchaseSuccess(restore: Boolean) {
        val productType =
            (AppViewModel.getInstance().user.value as User).vipInfo.productType.value
        if (restore) {
            logBillingEvent("VIP_Restore_Success", bundleOf("Vip_product_type" to productType))
        } else {
            logBillingEvent("VIP_Payment_success", bundleOf("Vip_product_type" to productType))
        }
        FragmentHelper.open(PremiumFragment::class.java).launch(this)
        finish()
    }

    /**
     * Only the confirm button starts restore(); cancel just dismisses the dialog.
     */
    fun showRestoreDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.text_restore_tip)
            .setPositiveButton(R.string.text_confirm,object :DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    restore()
                    dialog?.dismiss()
                }
            })
            .setNegativeButton(R.string.text_cancel, DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            })
            .show()
    }

    /**
     * Restore mode is set before purchases are queried, so the onPurchasesUpdated call that
     * follows sends them to vm.restore rather than verifying them as new orders.
     */
    private fun restore() {
        logBillingEvent("VIP_Restore")
        vm.restore = true
        billingManager.queryPurchases()
    }

    fun startPurchase(productType: PaymentProductType) {
        logBillingEvent(
            "VIP_Click_Purchase_Button",
            bundleOf("Vip_product_type" to productType.value)
        )
        // Null when productType has no entry in the map.
        val sku = BillingUtil.productTypeSkuMap[productType]
        val user = (AppViewModel.getInstance().user.value as User)
        val userId = user.userId.toString()
        // productSku is the SKU of the user's current subscription and is passed to
        // initiatePurchaseFlow along with the new sku. It is null when the user has no vip info,
        // is not VIP, or the VIP end time has passed.
        val productSku = if (user.vipInfo == null || !user.vipInfo.isVip
            || user.vipInfo.endAt.time < System.currentTimeMillis()
        ) {
            null
        } else {
            BillingUtil.productTypeSkuMap[user.vipInfo.productType]
        }
        billingManager.initiatePurchaseFlow(
            this,
            sku,
            productSku,
            BillingClient.SkuType.SUBS,
            userId
        )
    }

    private fun addSubscriptions() {
        vm.getObservable(VerifyOrderMessage::class.java).observe(this, Observer {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<VerifyOrderMessage>() {
                override fun success(data: VerifyOrderMessage?) {
                    hideProgress()
                    // The server's user replaces the shared user before the paid check.
                    // onPurchaseSuccess runs only when isHasPaid is false, so an order flagged as
                    // paid just updates the user and leaves the screen open.
                    AppViewModel.getInstance().updateUser(data!!.user)
                    if (!data.isHasPaid) {
                        onPurchaseSuccess(false)
                    }
                }

                override fun error(e: Throwable?) {
                    hideProgress()
                    super.error(e)
                }
            })
        })
        vm.getObservable(RestoreMessage::class.java).observe(this, Observer {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<RestoreMessage>() {
                override fun success(data: RestoreMessage?) {
                    hideProgress()
                    // A response without a user, or with a user that has no vip info, counts as a
                    // failed restore.
                    if (data!!.user == null || data.user.vipInfo == null) {
                        //restore fail
                        ToastUtils.showShort(R.string.text_failed)
                        logBillingEvent("VIP_Restore_Failure")
                    } else {
                        // If the restored purchase belongs to the signed-in user, the shared user
                        // is replaced and the flow ends here. Otherwise the purchase belongs to
                        // another account.
                        if (data.user.userId == (AppViewModel.getInstance().user.value as? User)?.userId) {
                            AppViewModel.getInstance().user.value = data.user
                            onPurchaseSuccess(true)
                            LogUtils.d(TAG, "restorePurchase success")
                        } else {
                            // With a session for that other account, the app switches to it and
                            // fetches the app config, and the GetAppConfigMessage observer
                            // completes the restore. Without a session the user is sent to
                            // AccountActivity and this screen stays open.
                            if (data.userSession != null) {
                                AppViewModel.getInstance().updateSession(
                                    data.user,
                                    data.userSession
                                )
                                showProgress()
                                vm.getAppConfig()
                            } else {
                                //get userSession error
                                AccountActivity.start(this@BillingActivity)
                            }
                        }
                    }
                }

                override fun error(e: Throwable?) {
                    hideProgress()
                    super.error(e)
                    logBillingEvent("VIP_Restore_Failure")
                }
            })
        })
        // Config is requested only after the account switch above, so its success is treated as a
        // restore success.
        vm.getObservable(GetAppConfigMessage::class.java).observe(this, Observer {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<GetAppConfigMessage>() {
                override fun success(data: GetAppConfigMessage?) {
                    hideProgress()
                    AppViewModel.getInstance().setAppConfig(data)
                    onPurchaseSuccess(true)
                    LogUtils.d(TAG, "restorePurchase success.")
                }

                override fun error(e: Throwable?) {
                    hideProgress()
                    super.error(e)
                    LogUtils.d(TAG, "get app config failed. msg: ${e?.message}")
                }
            })
        })
    }

    /**
     * Every event carries the source tag and the current page name; caller args are added last, so
     * they override the same keys.
     */
    fun logBillingEvent(event: String, args: Bundle? = null) {
        val bundle = bundleOf(
            "from" to from, // where the tap came from
            "page" to vm.currentPageName
        )
        // Only the page name TurningPageA adds the A/B variant value from vm.pageType.
        if (vm.currentPageName == "TurningPageA") {
            bundle.putInt("ABtest_Variable", vm.pageType)
        }
        if (args != null) {
            bundle.putAll(args)
        }
        logEvent(event, bundle)
    }

    /**
     * Consumption callbacks are ignored; this screen only deals with subscriptions.
     */
    override fun onConsumeFinished(token: String?, result: Int) {}

}

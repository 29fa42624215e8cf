/*
 * Holds subscription-purchase state and sends completed store purchases to the payment backend for
 * verification or restore. The free-trial LiveData decides which product type is offered, and
 * skuDetailsList supplies the price that verification sends. Each backend result or handled error
 * is posted to the observable keyed by VerifyOrderMessage or RestoreMessage. Both calls read the
 * current user from the app-wide view model and return their Disposable to the caller.
 */
package com.zaldanor.app.vm.billing

import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.zaldanor.app.common.billing.BillingUtil
import com.zaldanor.app.common.util.AppConfigUtil
import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.data.repository.PaymentRepository
import com.mirivex.generatedAPI.api.enums.ABTestGroup
import com.mirivex.generatedAPI.api.enums.DeviceType
import com.mirivex.generatedAPI.api.enums.PaymentProductType
import com.mirivex.generatedAPI.api.model.User
import com.mirivex.generatedAPI.api.payment.RestoreMessage
import com.mirivex.generatedAPI.api.payment.VerifyOrderMessage
import io.reactivex.disposables.Disposable

class BillingViewModel : BaseViewModel() {
    var currentPageName: String? = null
    /**
     * Follows the free-trial toggle: true, the default, selects Year19_7DT, while false or unset
     * selects Year19.
     */
    val productType: PaymentProductType get() {
        if (freeTrial.value == true) {
            return PaymentProductType.Year19_7DT
        } else {
            return PaymentProductType.Year19
        }
    }

    var freeTrial: MutableLiveData<Boolean> = MutableLiveData(true)
    var restore = false
    var billingCancelled: MutableLiveData<Boolean> = MutableLiveData()
    val AB_VARIABLE_UNCHECKED: Int = 1
    val AB_VARIABLE_CHECKED: Int = 0

    /**
     * Set from outside this class; verifyOrder looks up the purchased SKU's price here.
     */
    val skuDetailsList: MutableLiveData<List<SkuDetails>> by lazy {
        MutableLiveData<List<SkuDetails>>()
    }

    // Variant of the first-open VIP page from the A/B test config, 0 when absent
    val pageType: Int by lazy {
        AppViewModel.getInstance().appConfig?.abTests?.find { it.group == ABTestGroup.FirstOpenVipPage }
            ?.variable
            ?: 0
    }

    fun verifyOrder(purchase: Purchase): Disposable {
        // first throws when no detail matches the purchase's SKU. A null list leaves sku null, so
        // the !! below throws instead.
        val sku = skuDetailsList.value?.first { it.sku == purchase.sku }
        return PaymentRepository.getInstance()
            .verifyOrder(
                (sku!!.priceAmountMicros / 1000000).toString(),
                sku.priceCurrencyCode,
                DeviceType.ANDROID,
                (AppViewModel.getInstance().user.value as User).userId,
                BillingUtil.getProductType(purchase.sku),
                purchase.signature,
                purchase.orderId,
                purchase.originalJson,
                purchase.sku
            ).subscribe({
                getObservable(VerifyOrderMessage::class.java).value = it
            }, {
                getObservable(VerifyOrderMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }

    /**
     * Needs no SKU details, only the user id and the purchase's signed JSON and signature.
     */
    fun restore(purchase: Purchase): Disposable {
        return PaymentRepository.getInstance()
            .restore(
                (AppViewModel.getInstance().user.value as User).userId,
                purchase.originalJson,
                purchase.signature
            )
            .subscribe({
                getObservable(RestoreMessage::class.java).value = it
            }, {
                getObservable(RestoreMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }


    fun getAppConfig() = AppConfigUtil.getAppConfig(this)
}

/*
 * Connects to Play Billing as soon as it is built and forwards every outcome to one listener. init
 * starts the connection, and its result arrives later as onBillingClientSetupSuccess or
 * onBillingClientSetupError. Purchase results reach this object's onPurchasesUpdated, because it
 * is registered as the client's listener; that method sorts them into updates and cancellations.
 * queryPurchases reports through the same listener method. destroy ends the connection opened in
 * init.
 */
package com.zaldanor.app.common.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.zaldanor.utils.stability.LogUtils

/**
 * Wraps the Play Billing client for one screen: it connects on creation and reports the
 * connection, purchase results and cancellations to the listener. Purchases are subscriptions.
 */
class BillingManager(activity: Activity, private val listener: BillingUpdatesListener) :
    PurchasesUpdatedListener {

    companion object {
        val TAG = BillingManager::class.simpleName
    }

    interface BillingUpdatesListener {
        fun onBillingClientSetupSuccess()
        fun onBillingClientSetupError(responseCode: Int)
        fun onPurchasesUpdated(purchases: MutableList<Purchase>?)
        fun onPurchasesCancelled()
        fun onConsumeFinished(token: String?, result: Int)
    }

    /**
     * The client is built with this object as its PurchasesUpdatedListener. That is why
     * onPurchasesUpdated below is the single entry point for purchase results.
     */
    private val billingClient = BillingClient.newBuilder(activity).setListener(this).build()

    init {
        // Building a BillingManager always begins connecting; the result arrives asynchronously on
        // the listener.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                LogUtils.d(TAG, "onBillingSetupFinished: $responseCode")
                if (responseCode == BillingClient.BillingResponse.OK) {
                    listener.onBillingClientSetupSuccess()
                } else {
                    listener.onBillingClientSetupError(responseCode)
                }
            }
        })
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        when (responseCode) {
            // The list is passed on as received and may be null, so listeners must handle null.
            BillingClient.BillingResponse.OK -> listener.onPurchasesUpdated(purchases)
            BillingClient.BillingResponse.USER_CANCELED -> listener.onPurchasesCancelled()
            else -> LogUtils.d(TAG, "onPurchasesUpdated() got unknown resultCode: $responseCode")
        }
    }

    fun querySkuDetailsAsync(itemType: String, skuList: List<String>, listener: SkuDetailsResponseListener) {
        // itemType chooses between subscription and in-app products; skuList holds the product ids
        // to look up.
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build()
        billingClient.querySkuDetailsAsync(params, listener)
    }

    /**
     * Reports the owned subscriptions through onPurchasesUpdated; a failed query reports null.
     */
    fun queryPurchases() {
        // This call is synchronous and returns a result object rather than calling back.
        val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        if (result.responseCode == BillingClient.BillingResponse.OK) {
            listener.onPurchasesUpdated(result.purchasesList)
        } else {
            LogUtils.d(TAG, "queryPurchases() got an error response code: " + result.responseCode)
            listener.onPurchasesUpdated(null)
        }
    }

    /**
     * oldSku is the subscription being replaced, or null; accountId ties the purchase to the user.
     */
    fun initiatePurchaseFlow(activity: Activity, sku: String?, oldSku: String?, itemType: String, accountId: String) {
        val params = BillingFlowParams.newBuilder()
            .setSku(sku)
            .setType(itemType)
            .setOldSku(oldSku)
            .setAccountId(accountId)
            .build()
        // The outcome is not returned here; it arrives later at onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, params)
    }

    fun destroy() {
        billingClient.endConnection()
    }
}

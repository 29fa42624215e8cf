package com.zaldanor.data.repository

import com.zaldanor.base.model.Resource
import com.zaldanor.base.server.ServerConnector
import com.mirivex.generatedAPI.api.enums.DeviceType
import com.mirivex.generatedAPI.api.enums.PaymentProductType
import com.mirivex.generatedAPI.api.payment.RestoreMessage
import com.mirivex.generatedAPI.api.payment.VerifyOrderMessage
import io.reactivex.Observable

/**
 * Repository of Payment Request.
 */
class PaymentRepository private constructor() {

    companion object {
        /**
         * Single instance of [PaymentRepository].
         */
        val instance: PaymentRepository by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            // The constructor is private, so this is the only way to get an instance. SYNCHRONIZED
            // makes threads that ask for it at the same time share one object instead of each
            // building its own.
            PaymentRepository()
        }
        @JvmName("instance") fun getInstance() = instance
    }

    /**
     * Verify the Client's purchase order.
     * Crate [VerifyOrderMessage] and send via [ServerConnector].
     *
     * @param revenue The revenue of the purchase.
     * @param eventCurrency The currency of the purchase.
     * @param deviceType The Type of Purchase Device.
     * @param userId The verifying device's user id.
     * @param paymentProductType The Type of Payment Product.
     * @param signature The signature of the purchase data.
     * @param transactionId The id of the purchase transaction.
     * @param data The purchase data.
     * @param sku The SKU of purchased payment product.
     *
     * @return The server's response wrapped in a [Resource].
     */
    fun verifyOrder(revenue: String, eventCurrency: String, deviceType: DeviceType, userId: Long,
                    paymentProductType: PaymentProductType, signature: String, transactionId: String,
                    data: String, sku: String): Observable<Resource<VerifyOrderMessage>> =
            ServerConnector.sendMessage(VerifyOrderMessage(revenue, eventCurrency, deviceType, userId, paymentProductType,signature, transactionId, data, sku))
                .map { Resource.success(it) }


    /**
     * Sends the user id with the purchase data and its signature. Only successful replies are
     * wrapped in Resource.success. A failure from ServerConnector is not turned into a Resource
     * error and reaches subscribers as onError.
     */
    fun restore(userId: Long, data: String, signature: String): Observable<Resource<RestoreMessage>> =
            ServerConnector.sendMessage(RestoreMessage(userId, data, signature))
                .map { Resource.success(it) }
}

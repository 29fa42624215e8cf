/*
 * Maps two payment product types to store SKU strings and finds a type by its SKU.
 */
package com.zaldanor.app.common.billing

import com.mirivex.generatedAPI.api.enums.PaymentProductType

object BillingUtil {
    val productTypeSkuMap = mapOf(
        PaymentProductType.Year19 to "sub_yearly",
        PaymentProductType.Year19_7DT to "sub_yearly_7dt"
    )

    fun getProductType(sku: String): PaymentProductType {
        // Scans every entry, and first() throws NoSuchElementException when no SKU matches.
        return productTypeSkuMap.filter { it.value == sku }.keys.first()
    }
}

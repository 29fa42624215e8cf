/*
 * Handles a request to close the billing UI. If a retain offer is allowed, it shows that offer.
 * Otherwise it finishes the current activity. Only post does anything, and requests of other types
 * are ignored.
 */
package com.zaldanor.android.picturexx.payment.handler

import android.app.Activity
import com.zaldanor.android.core.app.AppContext
import com.zaldanor.android.core.route.RouteHandler
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.android.core.route.guide.BillingUICloseRequest
import com.zaldanor.android.core.route.guide.UrlGuide
import com.zaldanor.android.picturexx.SkuString
import com.zaldanor.android.picturexx.payment.detain.DetainUtil
import com.zaldanor.data.abtest.AbTestUtil

class BillingUICloseHandler : RouteHandler<Boolean> {

    override fun getUrl(): String = UrlGuide.URL_BILLING_UI_CLOSE

    override fun post(request: RouteRequest<Boolean>) {
        if (request is BillingUICloseRequest) {
            if (DetainUtil.canShowRetain()) {
                // Passes the retain SKU together with the request's page source, page type and
                // request code.
                AbTestUtil.toConvertRetain(
                    SkuString.getRetainSku(),
                    request.pageFrom,
                    request.pageType,
                    request.requestCode
                )
                // The show is recorded only after toConvertRetain has been called.
                DetainUtil.recordRetainShow()
            } else {
                // peekContext may return a context that is not an Activity, and then nothing is
                // finished.
                val context = AppContext.peekContext()
                if (context is Activity) {
                    context.finish()
                }
            }

        }
    }

}

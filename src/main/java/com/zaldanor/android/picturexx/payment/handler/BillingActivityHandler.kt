/*
 * Routes an open-billing request to the billing screen, taking the conversion page id and page
 * group from the A/B test setup. Requests of other types are ignored.
 */
package com.zaldanor.android.picturexx.payment.handler

import com.zaldanor.android.core.route.RouteHandler
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.android.picturexx.payment.billingUI.BillingGuideUtils
import com.zaldanor.base.routers.OpenBillingActivityRequest
import com.zaldanor.base.routers.UrlRouter
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.data.abtest.AbTestUtil
import com.zaldanor.utils.ui.ToastUtils

class BillingActivityHandler : RouteHandler<Boolean> {
    /**
     * Delegates to execute and discards what it returns.
     */
    override fun post(request: RouteRequest<Boolean>) {
        execute(request)
    }

    override fun execute(request: RouteRequest<Boolean>): Boolean? {
        if (request is OpenBillingActivityRequest) {
            val conversionPageId: Int = AbTestUtil.getConversionPageId()
            if (AppViewModel.isDebugMode()) {
                ToastUtils.showShort("get conversion page id: $conversionPageId")
            }
            // A null request code falls back to 1. The toast above appears only in debug mode.
            BillingGuideUtils.billingStartActivity(
                request.from,
                conversionPageId,
                request.requestCode ?: 1,
                AbTestUtil.getConversionPageGroup()
            )
        }
        // Returns null for every request, so callers never learn from this result whether the
        // screen was opened.
        return null
    }

    override fun getUrl(): String {
        return UrlRouter.URL_OPEN_BILLING_ACTIVITY
    }

}

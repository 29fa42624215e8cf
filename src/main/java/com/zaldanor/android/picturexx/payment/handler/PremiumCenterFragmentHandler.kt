/*
 * Opens the premium center fragment when an open-premium-center request is posted. The request's
 * from value is passed to the fragment as the "arg_from" argument.
 */
package com.zaldanor.android.picturexx.payment.handler

import com.zaldanor.android.core.app.AppContext
import com.zaldanor.android.core.route.RouteHandler
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.android.picturexx.payment.fragment.PremiumCenterFragment
import com.zaldanor.android.ui.base.FragmentHelper
import com.zaldanor.base.routers.OpenPremiumCenterFragmentRequest
import com.zaldanor.base.routers.UrlRouter

class PremiumCenterFragmentHandler : RouteHandler<Boolean> {

    override fun getUrl(): String = UrlRouter.URL_OPEN_PREMIUM_CENTER_FRAGMENT

    override fun post(request: RouteRequest<Boolean>) {
        if(request is OpenPremiumCenterFragmentRequest) {
            // Launches from whatever context AppContext.peekContext returns. Requests of other
            // types are ignored.
            FragmentHelper.open(PremiumCenterFragment::class.java)
                .put("arg_from", request.from)
                .launch(AppContext.peekContext())
        }
    }

}

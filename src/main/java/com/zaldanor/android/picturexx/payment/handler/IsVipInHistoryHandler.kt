/*
 * Reports whether the user has ever been a VIP, as read from AppViewModel.
 */
package com.zaldanor.android.picturexx.payment.handler

import com.zaldanor.android.core.route.RouteHandler
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.android.core.route.guide.IsVipInHistoryRequest
import com.zaldanor.android.core.route.guide.UrlGuide
import com.zaldanor.base.viewmodel.AppViewModel

class IsVipInHistoryHandler : RouteHandler<Boolean> {

    override fun getUrl(): String = UrlGuide.URL_IS_VIP_IN_HISTORY

    override fun execute(request: RouteRequest<Boolean>): Boolean? {
        if (request is IsVipInHistoryRequest) {
            return AppViewModel.isVipInHistory()
        }
        // Any other request type gets false, not null.
        return false
    }

}

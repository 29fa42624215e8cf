/*
 * Answers the user-type route by mapping the app-wide VIP info to an integer code.
 */
package com.zaldanor.base.handler

import com.zaldanor.android.core.route.RouteHandler
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.android.core.route.network.UrlNetwork
import com.zaldanor.base.viewmodel.AppViewModel

class GetUserTypeHandler : RouteHandler<Int> {
    override fun getUrl(): String {
        return UrlNetwork.URL_GET_USER_TYPE
    }

    override fun execute(request: RouteRequest<Int>): Int {
        // With no VIP info the result is 0. A non-VIP is 1. A VIP on trial is 2, because isTrial
        // is checked before the plain VIP case, and any other VIP is 3.
        return AppViewModel.getInstance().vipInfo.value?.let {
            when {
                !it.isVip() -> {
                    1
                }
                it.isTrial() -> {
                    2
                }
                it.isVip() -> {
                    3
                }
                else -> 0
            }
        } ?: 0
    }
}

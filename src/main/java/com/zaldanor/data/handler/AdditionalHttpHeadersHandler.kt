/*
 * Binds to the URL constant that getUrl returns and answers every request with an empty, non-null
 * header map, ignoring the request contents.
 */
package com.zaldanor.data.handler

import com.zaldanor.android.core.route.RouteHandler
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.android.core.route.network.UrlNetwork

/**
 * Supplies no extra HTTP headers.
 */
class AdditionalHttpHeadersHandler : RouteHandler {

    override fun getUrl(): String {
        return UrlNetwork.URL_GET_ADDITIONAL_HTTP_HEADERS
    }

    fun execute(request: RouteRequest<Map<String, String>>): Map<String, String>? {
        return emptyMap()
    }
}

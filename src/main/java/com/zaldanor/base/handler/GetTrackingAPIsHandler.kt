/*
 * Answers the tracking-APIs route with a fixed list of API paths.
 */
package com.zaldanor.base.handler

import com.zaldanor.android.core.route.RouteHandler
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.android.core.route.network.UrlNetwork

class GetTrackingAPIsHandler : RouteHandler<List<String>> {
    override fun getUrl(): String {
        return UrlNetwork.URL_GET_TRACKING_APIS
    }

    /**
     * The request is ignored, and each call returns the same single-entry list.
     */
    override fun execute(request: RouteRequest<List<String>>): List<String> {
        return listOf("recognize/recognize")
    }
}

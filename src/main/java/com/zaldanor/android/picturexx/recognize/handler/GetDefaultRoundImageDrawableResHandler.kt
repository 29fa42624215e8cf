/*
 * Answers URL_GET_DEFAULT_HEADER_DRAWABLE_IMAGE with the round placeholder drawable id. It does so
 * only for GetDefaultHeaderImageDrawableRequest.
 */
package com.zaldanor.android.picturexx.recognize.handler

import com.zaldanor.android.cmsui.routers.CmsRouterUrl
import com.zaldanor.android.cmsui.routers.GetDefaultHeaderImageDrawableRequest
import com.zaldanor.android.core.route.RouteHandler
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.android.picturexx.recognize.R

class GetDefaultRoundImageDrawableResHandler : RouteHandler<Int> {
    override fun execute(request: RouteRequest<Int>): Int? {
        if (request is GetDefaultHeaderImageDrawableRequest) {
            return R.drawable.default_picture_round
        }
        // Any other request type under this URL gets null instead of a drawable.
        return null
    }

    override fun getUrl(): String {
        return CmsRouterUrl.URL_GET_DEFAULT_HEADER_DRAWABLE_IMAGE
    }
}

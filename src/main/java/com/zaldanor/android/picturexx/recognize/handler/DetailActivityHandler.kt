/*
 * Routes URL_OPEN_DETAIL_ACTIVITY to DetailActivity using the current context. It prefers the
 * request's itemId and falls back to its uid as a CMS name id. With both null, or another request
 * type, it does nothing.
 */
package com.zaldanor.android.picturexx.recognize.handler

import com.zaldanor.android.core.app.AppContext
import com.zaldanor.android.core.route.RouteHandler
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.android.picturexx.recognize.DetailActivity
import com.zaldanor.base.routers.OpenDetailActivityRequest
import com.zaldanor.base.routers.UrlRouter

class DetailActivityHandler: RouteHandler<Boolean> {
    override fun getUrl(): String = UrlRouter.URL_OPEN_DETAIL_ACTIVITY

    override fun post(request: RouteRequest<Boolean>) {
        if (request is OpenDetailActivityRequest) {
            request.itemId?.let {
                DetailActivity.startByItemId(AppContext.peekContext(), it)
            } ?: request.uid?.let {
                DetailActivity.startByCmsNameId(AppContext.peekContext(), it)
            }
        }
    }
}

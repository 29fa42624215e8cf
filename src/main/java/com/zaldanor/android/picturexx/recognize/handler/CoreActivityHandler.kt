/*
 * Routes URL_OPEN_CORE_ACTIVITY to CoreActivity, passing along the request's from value. Nothing
 * happens unless the request is an OpenCoreActivityRequest and the current context is a
 * RuntimePermissionActivity.
 */
package com.zaldanor.android.picturexx.recognize.handler

import com.zaldanor.android.core.app.AppContext
import com.zaldanor.android.core.route.RouteHandler
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.android.picturexx.recognize.CoreActivity
import com.zaldanor.android.ui.base.RuntimePermissionActivity
import com.zaldanor.base.routers.OpenCoreActivityRequest
import com.zaldanor.base.routers.UrlRouter

class CoreActivityHandler: RouteHandler<Boolean> {
    override fun getUrl(): String = UrlRouter.URL_OPEN_CORE_ACTIVITY

    override fun post(request: RouteRequest<Boolean>) {
        if (request is OpenCoreActivityRequest) {
            (AppContext.peekContext() as? RuntimePermissionActivity)?.apply {
                CoreActivity.start(this, request.from)
            }
        }
    }
}

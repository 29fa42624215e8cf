/*
 * Opens ResultChangeActivity from the current ThemedActivity for URL_OPEN_RESULT_CHANGE_ACTIVITY.
 * It passes the item id, the from value and the request id as extras. A request code makes it
 * start for a result; without one it is a plain start.
 */
package com.zaldanor.android.picturexx.recognize.handler

import android.content.Intent
import androidx.core.os.bundleOf
import com.zaldanor.android.core.app.AppContext
import com.zaldanor.android.core.route.RouteHandler
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.android.core.route.RouteableActivity
import com.zaldanor.android.picturexx.recognize.ResultChangeActivity
import com.zaldanor.android.ui.base.ThemedActivity
import com.zaldanor.base.routers.OpenResultChangeActivityRequest
import com.zaldanor.base.routers.UrlRouter

class ResultChangeActivityHandler: RouteHandler<String> {
    override fun getUrl(): String = UrlRouter.URL_OPEN_RESULT_CHANGE_ACTIVITY

    override fun post(request: RouteRequest<String>) {
        // Both the request type and the current context must match, otherwise the call does
        // nothing.
        if (request is OpenResultChangeActivityRequest && AppContext.peekContext() is ThemedActivity) {
            (AppContext.peekContext() as? ThemedActivity)?.apply {
                val intent = Intent(this, ResultChangeActivity::class.java)
                // The extras use the keys "param_itemId" and "param_from", plus
                // RouteableActivity.REQUEST_ID carrying this request's id.
                intent.putExtras(bundleOf(
                    "param_itemId" to request.itemId,
                    "param_from" to request.from,
                    RouteableActivity.REQUEST_ID to request.id
                ))
                val requestCode = request.requestCode
                // A null request code means no result is expected; any value, including 0, goes to
                // startActivityForResult.
                if (requestCode == null) {
                    startActivity(intent)
                } else {
                    startActivityForResult(intent, requestCode)
                }

            }
        }
    }
}

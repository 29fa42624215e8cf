/*
 * Route handler for URL_GET_CONFIG. It serializes the legal part of the app's client config to
 * JSON with Gson and returns that string.
 */
package com.zaldanor.android.picturexx.splash.handler

import android.util.Log
import com.zaldanor.android.core.app.AppContext
import com.zaldanor.android.core.route.RouteHandler
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.android.core.route.agreement.UrlAgreement
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.utils.stability.LogUtils
import com.google.gson.Gson

class GetLegalConfigHandler :RouteHandler<String> {

    override val url: String = UrlAgreement.URL_GET_CONFIG

    override fun execute(request: RouteRequest<String>): String? {
        var json:String?=null
        try {
            // If clientConfig or its legalConfig is null, Gson produces the text "null" rather
            // than a null result.
            json = Gson().toJson(
                AppViewModel.getInstance().clientConfig?.legalConfig
            )
        }catch (e: Exception) {
            // On a serialization error the handler returns null, and the stack trace is logged
            // only in debug mode.
            if (AppContext.isDebugMode) LogUtils.e(Log.getStackTraceString(e))
        }

        return json
    }

}

/*
 * Route handler that answers the encrypt URL and turns an EncryptRequest's text into encrypted
 * bytes, using the tracking key when the request's host matches the configured analysis host and
 * the one-argument encrypt otherwise.
 */
package com.zaldanor.base.routers.encrypt

import com.zaldanor.android.core.app.AppContext
import com.zaldanor.android.core.route.RouteHandler
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.android.core.route.encrypt.EncryptRequest
import com.zaldanor.android.core.route.encrypt.UrlEncrypt
import com.zaldanor.encrypt.AESCrypt
import com.zaldanor.utils.UtilsApp
import io.reactivex.Observable
import java.net.URL

class EncryptHandler : RouteHandler<ByteArray> {
    companion object {
        /**
         * Built lazily once and shared by every handler instance, so the app must be available
         * before the first execute.
         */
        val aes by lazy { AESCrypt(UtilsApp.getApp()) }
    }

    override fun getUrl(): String {
        return UrlEncrypt.URL_ENCRYPT
    }

    override fun execute(request: RouteRequest<ByteArray>): ByteArray? {
        // Non-EncryptRequest requests or null text return null without encrypting.
        val text = (request as? EncryptRequest)?.text ?: return null
        // Requests to the analysis host are encrypted with the tracking key
        return if ((request as? EncryptRequest)?.host ==
            URL(AppContext.getConfig("ANALYSIS_HOST")).host
        ) aes.encrypt(
            text,
            AppContext.getConfig("TRACKING_KEY")
        ) else aes.encrypt(text)
    }
}

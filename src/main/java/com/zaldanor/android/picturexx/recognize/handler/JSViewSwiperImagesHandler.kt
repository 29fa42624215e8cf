/*
 * Handles the web bridge call "viewSwiperImages". It parses the JSON parameter into a start index,
 * a description and part name from "extra", and a list of image URLs. Empty URL entries are
 * removed and the start index is shifted to match, then the result is posted as an
 * OpenSwiperImageActivityRequest. Nothing is posted without a parameter or a "urls" array.
 * Malformed JSON is swallowed and only logged in debug mode.
 */
package com.zaldanor.android.picturexx.recognize.handler

import android.util.Log
import com.zaldanor.android.core.app.AppContext
import com.zaldanor.android.core.route.RouteHandler
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.android.core.route.webview.JsInterfaceRequest
import com.zaldanor.base.routers.OpenSwiperImageActivityRequest
import com.zaldanor.utils.stability.LogUtils
import org.json.JSONObject

class JSViewSwiperImagesHandler : RouteHandler<String> {
    override fun getUrl(): String = "viewSwiperImages"

    override fun post(request: RouteRequest<String>) {
        if (request is JsInterfaceRequest && request.parameter != null) {
            try {
                val jsonBody = JSONObject(request.parameter)
                // A missing or non-numeric idx starts at 0.
                val idx = jsonBody.optInt("idx", 0)
                val extra = jsonBody.optJSONObject("extra")
                // A missing extra object, or missing keys within it, yields empty strings.
                val desc = extra?.optString("desc") ?: ""
                val partName = extra?.optString("part_name") ?: ""
                val urls = jsonBody.optJSONArray("urls")
                if (urls != null) {
                    val nUrls = arrayListOf<String>()
                    // The index works on a copy because the loop compares against the original idx
                    // while decrementing.
                    var index = idx
                    val length = urls.length()
                    if (length > 0) {
                        for (i in 0 until length) {
                            val str = urls.optString(i, "")
                            // Dropping empty entries shifts positions, so the index moves back with
                            // each one dropped before it: ["a","","b"] with idx 2 opens "b" at 1.
                            if (str.isNotEmpty()) {
                                nUrls.add(str)
                            } else if (i < idx) {
                                index--
                            }
                        }
                    }
                    // An empty urls array still posts, with an empty list and the original idx.
                    OpenSwiperImageActivityRequest(desc, partName, index, nUrls).post()
                }
            } catch (e: Exception) {
                if (AppContext.isDebugMode()) {
                    LogUtils.e(Log.getStackTraceString(e))
                }
            }

        }
    }
}

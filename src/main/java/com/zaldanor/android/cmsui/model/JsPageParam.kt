/*
 * Page-jump parameters parsed from JSON, with type choosing which flag holds.
 */
package com.zaldanor.android.cmsui.model

import org.json.JSONObject

/**
 * Js page jump multifunctional attribute class
 */
class JsPageParam : JsBaseParam {
    var type: String? = null
    var url: String? = null
    var name: String? = null
    var uid: String? = null
    var title: String? = null

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Each missing key sets its field to null, so a reused instance keeps nothing from earlier
     * JSON.
     */
    fun update(obj: JSONObject): JsPageParam {
        type = if (obj.has("type")) obj.optString("type") else null
        url = if (obj.has("url")) obj.optString("url") else null
        name = if (obj.has("name")) obj.optString("name") else null
        uid = if (obj.has("uid")) obj.optString("uid") else null
        title = if (obj.has("title")) obj.optString("title") else null
        return this
    }

    /**
     * The flags compare type with "0", "1" and "2"; a null or any other type makes all three
     * false.
     */
    val isSubPage: Boolean
        get() = type == "0"

    val isUid: Boolean
        get() = type == "1"

    val isCommonLink: Boolean
        get() = type == "2"
}

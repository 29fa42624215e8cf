/*
 * Feedback parameters parsed from JSON into uid and layoutName.
 */
package com.zaldanor.android.cmsui.model

import org.json.JSONObject

class JsFeedbackParam : JsBaseParam {

    var uid: String? = null
    var layoutName: String? = null

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Keys absent from obj reset their fields to null rather than keeping old values, and the
     * method returns this for chaining.
     */
    fun update(obj: JSONObject): JsFeedbackParam {
        uid = if (obj.has("uid")) obj.optString("uid") else null
        layoutName = if (obj.has("layoutName")) obj.optString("layoutName") else null

        return this
    }
}

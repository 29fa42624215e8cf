/*
 * Poem text and image URL parsed from a JSON object by update.
 */
package com.zaldanor.android.cmsui.model

import org.json.JSONObject

class JsPoemParam : JsBaseParam {
    var content: String? = null
    var url: String? = null

    public override fun clone(): Any {
        return super.clone()
    }

    fun update(obj: JSONObject): JsPoemParam {
        content = if (obj.has("content")) obj.optString("content") else null
        // The url field is read from the mainImageUrl key, not from a url key.
        url = if (obj.has("mainImageUrl")) obj.optString("mainImageUrl") else null
        return this
    }
}

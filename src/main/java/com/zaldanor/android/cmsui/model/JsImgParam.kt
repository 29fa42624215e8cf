/*
 * Image parameters, a URL with license, author and referral details, are filled from a JSON object
 * by update, and clone gives a shallow copy of the fields.
 */
package com.zaldanor.android.cmsui.model

import org.json.JSONObject

class JsImgParam : JsBaseParam {
    var url: String? = null
    var license: String? = null
    var licenseLink: String? = null
    var author: String? = null
    var authorLink: String? = null
    var referral: String? = null

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Overwrites all six fields and nulls any whose key is absent; license_link and author_link
     * are read from snake_case keys.
     */
    fun update(obj: JSONObject): JsImgParam {
        url = if (obj.has("url")) obj.optString("url") else null
        license = if (obj.has("license")) obj.optString("license") else null
        licenseLink = if (obj.has("license_link")) obj.optString("license_link") else null
        author = if (obj.has("author")) obj.optString("author") else null
        authorLink = if (obj.has("author_link")) obj.optString("author_link") else null
        referral = if (obj.has("referral")) obj.optString("referral") else null
        return this
    }
}

/*
 * Turns click events from CMS web content, delivered as JsData, into app navigation: images open
 * in the gallery and links open a detail screen or a web view.
 */
package com.zaldanor.android.picturexx.recognize.utils

import android.app.Activity

import com.zaldanor.android.cmsui.model.JsData
import com.zaldanor.android.cmsui.model.JsImgParam
import com.zaldanor.android.cmsui.model.JsPageParam
import com.zaldanor.android.core.route.webview.WebViewOpenRequest
import com.zaldanor.android.picturexx.recognize.DetailActivity
import com.zaldanor.android.picturexx.recognize.fragment.GalleryDetailFragment
import com.zaldanor.component.generatedAPI.kotlinAPI.cms.CmsImage
import com.zaldanor.component.generatedAPI.kotlinAPI.cms.Copyright
import com.zaldanor.component.generatedAPI.kotlinAPI.enums.CmsTagValueType

class CmsWebJsClickUtil {
    companion object {
        fun imageClick(t: JsData) {
            (t.parameter as? JsImgParam)?.let {
                val image = CmsImage()
                image.type = CmsTagValueType.CmsTagValueImage
                image.imageUrl = it.url ?: ""
                image.imageCopyright = Copyright().also { copyright ->
                    copyright.author = it.author
                    copyright.certUrl = it.licenseLink
                    copyright.license = it.license
                    copyright.authorlink = it.authorLink
                    copyright.detailUrl = it.referral
                }
                GalleryDetailFragment.open(arrayListOf(image), 0)
            }
        }

        /**
         * Uid links open DetailActivity by CMS name id. Sub-page or common links open a web view
         * titled by name, then title, then an empty string. A null uid or url, or any other link
         * kind, does nothing.
         */
        fun linkClick(activity: Activity, t: JsData) {
            (t.parameter as? JsPageParam)?.let {
                if (it.isUid) {
                    it.uid?.let { uid ->
                        DetailActivity.startByCmsNameId(activity, uid)
                    }
                } else if (it.isSubPage || it.isCommonLink) {
                    it.url?.let { url ->
                        WebViewOpenRequest(url, it.name ?: it.title ?: "").post()
                    }
                }
            }
        }
    }

}

/*
 * Joins an image's non-null tag display names with the separator, giving an empty string when tags
 * is null.
 */
package com.zaldanor.android.picturexx.recognize.utils

import com.zaldanor.component.generatedAPI.kotlinAPI.cms.CmsImage

/**
 * 用TagName拼接成TagString
 * @param separator 分隔符
 */
fun CmsImage.generateTag(separator: String = " "): String {
    return tags?.mapNotNull {
        it.displayTagName
    }?.joinToString(separator) ?: ""
}

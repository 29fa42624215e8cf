/*
 * Builds the styled text for one taxonomy row: the latin name in italic gray, followed by "-name"
 * in plain style when a non-empty name is given.
 */
package com.zaldanor.app.adapter

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

/**
 * 科学分类信息Model
 */
class ScientificItemModel(val index:Int, val title: String, latin: String, name: String?) {
    val content: SpannableStringBuilder = SpannableStringBuilder(latin)
    init {
        if (name != null && name.isNotEmpty()) {
            content.append("-$name")
        }
        // Both spans cover only the latin part, so the appended "-name" keeps the default style.
        // The exclusive flags also keep text inserted at the edges of the latin part unstyled.
        content.setSpan(StyleSpan(Typeface.ITALIC), 0, latin.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        content.setSpan(ForegroundColorSpan(0xff666666.toInt()), 0, latin.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

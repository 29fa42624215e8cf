/*
 * Clipboard helper for copying text.
 */
package com.zaldanor.app.common.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object StringUtil {

    /**
     * Puts the text on the clipboard as plain text.
     */
    fun copy(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip has no label, and it replaces whatever the clipboard held before.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }
}

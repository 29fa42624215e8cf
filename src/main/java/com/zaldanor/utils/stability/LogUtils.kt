/*
 * Writes debug and error logs, splitting the varargs into a tag and a text.
 */
package com.zaldanor.utils.stability

import android.util.Log

/**
 * With two or more arguments the first is the tag and the rest are joined by spaces; a single
 * argument is logged under the default tag.
 */
object LogUtils {
    private const val TAG = "LogUtils"

    fun d(vararg msg: Any?) {
        Log.d(tag(msg), text(msg))
    }

    fun e(vararg msg: Any?) {
        Log.e(tag(msg), text(msg))
    }

    /**
     * For example, d("Cam", "open", 3) logs "open 3" under Cam, while d("open") uses the default
     * tag; a null first argument becomes the tag "null".
     */
    private fun tag(msg: Array<out Any?>): String = if (msg.size > 1) msg[0].toString() else TAG

    private fun text(msg: Array<out Any?>): String =
        (if (msg.size > 1) msg.drop(1) else msg.toList()).joinToString(" ")
}

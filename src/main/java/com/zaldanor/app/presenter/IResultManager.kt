/*
 * Dispatches activity results by request code.
 */
package com.zaldanor.app.presenter

import android.content.Intent

/**
 * Hands activity results to the listener registered under their request code.
 */
interface IResultManager {

    val resultListenerMap: MutableMap<Int, OnResultListener>

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A code with no registered listener is ignored. Listeners stay in the map after they
        // fire, so a repeated code reuses them.
        resultListenerMap[requestCode]?.onResult(resultCode, data)
    }

    interface OnResultListener {
        fun onResult(resultCode: Int, data: Intent?)
    }
}

/*
 * Shows toasts from strings or resource ids, from any thread.
 */
package com.zaldanor.utils.ui

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import com.zaldanor.utils.UtilsApp

/**
 * Short toasts on the application context. Callers on background threads are posted to the main
 * thread, where a toast must be made.
 */
object ToastUtils {
    fun showShort(@StringRes id: Int) {
        // getText keeps any styling of the resource text.
        showShort(UtilsApp.getApp().getText(id))
    }

    fun showShort(text: CharSequence?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(UtilsApp.getApp(), text ?: "", Toast.LENGTH_SHORT).show()
        } else {
            // The posted call runs showShort again on the main thread, where it takes the first
            // branch.
            Handler(Looper.getMainLooper()).post { showShort(text) }
        }
    }
}

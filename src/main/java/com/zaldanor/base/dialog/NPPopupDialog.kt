/*
 * Carries a result code and a data map from whoever closes the dialog to a listener; they are
 * stored in fields before dismissing so onDismiss can read them.
 */
package com.zaldanor.base.dialog

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment

/**
 * A dialog that reports how it was closed: on dismiss the listener gets the result code and the
 * data that dismiss(result, data) set. A plain dismiss reports result 0 and no data.
 */
open class NPPopupDialog : DialogFragment() {

    fun interface PopupDismissListener {
        fun onPopupDismiss(result: Int, data: Map<String, Any?>)
    }

    var popupDismissListener: PopupDismissListener? = null

    private var result = 0

    private var data: Map<String, Any?> = emptyMap()

    fun dismiss(result: Int, data: Map<String, Any?>) {
        this.result = result
        this.data = data
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every dismissal reaches the listener, also one by a back press or an outside tap; a
        // listener set after the dismissal gets nothing.
        popupDismissListener?.onPopupDismiss(result, data)
    }
}

/*
 * Confirmation dialog for deleting the account. The delete button starts dimmed and does nothing
 * until the user taps the confirmation row, which toggles the state. Each toggle runs setConfirmed
 * again, and that call sets the alpha, the click callback and the checkbox icon all in one pass.
 * The dialog does not close itself on delete; the listener owner handles what follows.
 */
package com.zaldanor.app.view.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zaldanor.app.R
import com.zaldanor.app.dialog.BaseCenterDialog
import com.zaldanor.app.ext.setSingleClickListener

class DeleteAccountDialog : BaseCenterDialog() {

    interface OnDeleteListener {
        fun onDelete()
    }

    private var onDeleteListener: OnDeleteListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_delete_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        // The dialog always opens unconfirmed, so the user must tap the row once before delete
        // becomes active.
        setConfirmed(false)
    }

    private fun setConfirmed(isConfirmed: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_delete).alpha = if (isConfirmed) 1f else 0.5f
        // When unconfirmed, null is passed in place of a callback, so a tap on the dimmed button
        // never reaches onDeleteListener.
        requireView().findViewById<TextView>(R.id.tv_delete).setSingleClickListener(600,
            if (isConfirmed) View.OnClickListener { onDeleteListener?.onDelete() } else null
        )
        requireView().findViewById<ImageView>(R.id.iv_circle).setImageResource(
            if (isConfirmed) R.drawable.circle_selected else R.drawable.shape_oval_stroke_theme
        )
        // The row's listener is replaced on every call and captures the current state, so taps
        // alternate false → true → false.
        requireView().findViewById<LinearLayout>(R.id.confirm_container).setOnClickListener {
            setConfirmed(!isConfirmed)
        }
    }

    /**
     * Returns the dialog itself so the listener can be chained before show().
     */
    fun setOnDeleteListener(listener: OnDeleteListener?): DeleteAccountDialog {
        onDeleteListener = listener
        return this
    }
}

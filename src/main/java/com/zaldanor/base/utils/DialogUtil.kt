/*
 * Builds two AppCompat alert dialogs: a name prompt that passes non-empty input to a listener, and
 * a thanks message that closes itself after two seconds. The public thanks overload takes a
 * Fragment and forwards its context and view to the private one, which needs the view only to
 * schedule the dismissal.
 */
package com.zaldanor.base.utils

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.zaldanor.base.R
import com.zaldanor.base.presenter.ILogEvent
import com.zaldanor.utils.ui.ToastUtils

object DialogUtil : ILogEvent {

    /**
     * suggest name dialog has been updated, this method could be removed later in future.
     */
    @Suppress("UNUSED_ANONYMOUS_PARAMETER")
    @Deprecated("suggest name dialog has been updated, this method could be removed later in the future.")
    fun showSuggestName(context: Context, listener: OnSuggestNameListener? = null) {
        AlertDialog.Builder(context)
            .setTitle(R.string.result_base_text_suggest_name)
            .setView(LayoutInflater.from(context).inflate(R.layout.layout_edit_text, null))
            .setPositiveButton(R.string.text_confirm) { dialog, which ->
                val name = (dialog as AlertDialog).findViewById<EditText>(R.id.et).text.toString()
                // Empty input shows a failure toast and skips the listener; the positive button
                // still closes the dialog.
                if (name.isNotEmpty()) {
                    listener?.onSuggestName(name)
                } else {
                    ToastUtils.showShort(R.string.text_failed)
                }
            }
            .show()?.apply {
                // Asks for the keyboard as soon as the dialog shows, so the text field is ready
                // for input.
                this.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
    }

    private fun showThanksForIdentificationDialog(
        context: Context?,
        view: View?,
        onDismiss: ((dialog: DialogInterface) -> Unit)? = null
    ) {
        // A null context, as from a fragment with no context, means no dialog is shown and
        // onDismiss never runs.
        context ?: return
        val dialog = AlertDialog.Builder(context)
            .setView(LayoutInflater.from(context).inflate(R.layout.layout_thanks, null).apply {
                findViewById<TextView>(R.id.tv).setText(R.string.search_suggest_text_thanks_identification)
            }).show()
        onDismiss?.apply {
            // Fires for both the timed dismissal and a dismissal by the user.
            dialog.setOnDismissListener {
                onDismiss.invoke(it)
            }
        }
        // Auto-dismiss after two seconds while the view is still attached
        view?.postDelayed({
            // With a null view nothing is posted, so the dialog stays open until the user closes
            // it.
            dialog.dismiss()
        }, 2000L)
    }

    fun showThanksForIdentificationDialog(
        fragment: Fragment?,
        onDismiss: ((dialog: DialogInterface) -> Unit)? = null
    ) {
        showThanksForIdentificationDialog(fragment?.context, fragment?.view, onDismiss)
    }
}

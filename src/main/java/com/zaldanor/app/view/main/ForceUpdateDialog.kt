/*
 * Shows an update prompt whose text, description and cancelability all depend on a forced flag set
 * through setForced before the dialog is displayed. The flag is stored in the fragment arguments
 * and read back in onViewCreated. The update button opens the store through SystemUtil.startMarket
 * and closes the dialog only when it is not forced.
 */
package com.zaldanor.app.view.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zaldanor.app.R
import com.zaldanor.app.common.util.SystemUtil
import com.zaldanor.app.dialog.BaseCenterDialog
import com.zaldanor.app.ext.setSingleClickListener

class ForceUpdateDialog : BaseCenterDialog() {

    // Kept in the arguments, so a dialog the system recreates stays forced.
    private var isForced: Boolean
        get() = arguments?.getBoolean("arg_is_forced") ?: false
        set(value) { arguments = Bundle().apply { putBoolean("arg_is_forced", value) } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_force_update, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvContent: TextView = requireView().findViewById(R.id.tv_content)
        val tvDescription: TextView = requireView().findViewById(R.id.tv_description)
        // A forced dialog shows text_warning_update_old and hides the description, while an
        // optional one shows text_warting_update with the description visible.
        tvContent.setText(if (isForced) R.string.text_warning_update_old else R.string.text_warting_update)
        tvDescription.visibility = if (isForced) View.GONE else View.VISIBLE
        // The click handler below reads this value to decide whether to close the dialog.
        isCancelable = !isForced

        val tvUpdate: TextView = requireView().findViewById(R.id.tv_update)
        setSingleClickListener(tvUpdate, 600L) {
            SystemUtil.startMarket(activity)
            // When forced, the dialog stays open after the store is launched, so it is still there
            // when the user returns.
            if (isCancelable) {
                dismiss()
            }

        }
    }

    /**
     * Replaces the whole arguments Bundle, which drops any other arguments, and returns the dialog
     * for chaining. It must run before onViewCreated reads the flag.
     */
    fun setForced(forced: Boolean): ForceUpdateDialog {
        isForced = forced
        return this
    }
}

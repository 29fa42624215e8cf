/*
 * Dialog that asks for an email address for a data request. On confirm, the typed text is checked
 * with RegexUtils.isEmail. Invalid input opens an explanatory confirm dialog and leaves this
 * dialog open for correction. Valid input is passed to the listener, and the dialog does not
 * dismiss itself.
 */
package com.zaldanor.app.view.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaldanor.app.R
import com.zaldanor.app.common.util.DialogUtil
import com.zaldanor.app.dialog.BaseCenterDialog
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.utils.data.RegexUtils
import com.google.android.material.textfield.TextInputEditText

class DownloadDataDialog : BaseCenterDialog() {

    interface OnDownloadDataListener {
        fun onDownloadData(email: String)
    }

    private var onDownloadDataListener: OnDownloadDataListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_download_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_confirm).setSingleClickListener(600) {

            // The text is not trimmed, so leading or trailing spaces reach the email check as
            // typed.
            val email = requireView().findViewById<TextInputEditText>(R.id.et_email).text.toString()
            if (!RegexUtils.isEmail(email)) {
                DialogUtil.showConfirmDialog(
                    context,
                    R.string.text_invalid_email_address_title,
                    R.string.text_invalid_email_address_content,
                )
                // Returning here means the listener is never called with an address that failed
                // validation.
                return@setSingleClickListener
            }

            onDownloadDataListener?.onDownloadData(email)
        }
    }

    /**
     * Returns the dialog itself so the listener can be set in the same chain as show().
     */
    fun setOnDownloadDataListener(listener: OnDownloadDataListener?): DownloadDataDialog {
        onDownloadDataListener = listener
        return this
    }

}

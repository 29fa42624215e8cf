/*
 * Offers a short list of choices in an AlertDialog and reports the one picked. The builder fills
 * titles and values on a fresh instance before it is shown, and onCreateDialog turns titles into
 * the rows. The tapped row's index selects the entry in both lists, so the two must keep the same
 * length and order.
 */
package com.zaldanor.app.view.detail

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zaldanor.app.R
import com.mirivex.generatedAPI.api.enums.ReportReasonType

/**
 * A dialog listing choices one under the other; a pick closes it and goes to the listener with
 * the choice's title and value.
 */
class CommonVerticalListDialog : DialogFragment() {

    interface OnReportItemClickListener {
        fun onItemClicked(fragment: DialogFragment?, type: String?, typeValue: Int)
    }

    private var titles: List<String> = emptyList()
    /**
     * Parallel to titles: index i in each list describes the same row.
     */
    private var values: List<Int> = emptyList()
    private var listener: OnReportItemClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setItems(titles.toTypedArray()) { _, which ->
                dismiss()
                // The dialog is dismissed before the listener runs, and the fragment passed to it
                // is this dialog.
                listener?.onItemClicked(this, titles[which], values[which])
            }
            .setNegativeButton(R.string.text_cancel, null)
            .create()
    }

    companion object {

        /**
         * The report reasons, each handing back its ReportReasonType value. A null context gives
         * an empty list.
         */
        fun buildCommonReportDialog(context: Context?, listener: OnReportItemClickListener): DialogFragment {
            // A linked map keeps insertion order, so the rows run TypeSpamImage,
            // TypeMisidentification, TypeContentError, TypeOthers. Its keys and values then line
            // up by index with titles and values.
            val reasons = linkedMapOf(
                ReportReasonType.TypeSpamImage to R.string.report_alert_text_spam_iamge,
                ReportReasonType.TypeMisidentification to R.string.report_alert_text_misidentification,
                ReportReasonType.TypeContentError to R.string.report_alert_text_content_error,
                ReportReasonType.TypeOthers to R.string.report_alert_text_others
            )
            return CommonVerticalListDialog().apply {
                titles = context?.let { ctx -> reasons.values.map { ctx.getString(it) } } ?: emptyList()
                values = if (context == null) emptyList() else reasons.keys.map { it.value }
                this.listener = listener
            }
        }
    }
}

/*
 * Shows a questionnaire prompt whose title is a formatted string filled with the app name, and
 * logs an open event when its view is built. The close and take buttons only forward to the
 * listener, with close also logging an event. Neither button dismisses the dialog itself. Back
 * presses and outside touches are disabled, so the dialog stays up until the listener or host
 * dismisses it.
 */
package com.zaldanor.android.picturexx.recognize.dialog.questionnaire

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaldanor.android.core.ext.setSingleClickListener
import com.zaldanor.android.picturexx.recognize.R
import com.zaldanor.base.dialog.BaseCenterDialog
import com.zaldanor.utils.app.ResUtils

/**
 * The listener can come from the constructor or later from setQuestionnaireListener; the last
 * value set is the one the buttons use.
 */
class QuestionnaireDialog(private var listener: OnTakeQuestionnaireClickListener? = null) :
    BaseCenterDialog() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_questionnaire, container, false)
    }

    interface OnTakeQuestionnaireClickListener {
        fun onClick(dialog: QuestionnaireDialog)
        fun onDismiss(dialog: QuestionnaireDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logEvent("questionnaire_dialog_open")
        initView()
        requireView().findViewById<View>(R.id.iv_dialog_close).setSingleClickListener {
            logEvent("questionnaire_dialog_close")
            // Leaves dismissing to the listener; with no listener set, this click only logs.
            listener?.onDismiss(this)
        }
        requireView().findViewById<View>(R.id.btn_take_questionnaire).setSingleClickListener {
            listener?.onClick(this)
        }
        // Set after the view exists, and only if a dialog is present, so back and outside touches
        // cannot close it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_questionnaire_title).text =
            ResUtils.getString(R.string.questionnaire_text_title, ResUtils.getString(R.string.app_name))
    }

    fun setQuestionnaireListener(listener: OnTakeQuestionnaireClickListener?) {
        this.listener = listener
    }
}

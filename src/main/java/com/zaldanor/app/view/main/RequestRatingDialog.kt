/*
 * Centered dialog with three choices, each of which closes the dialog after its own action. Rating
 * stores the current time under key_last_rate, opens the store through SystemUtil.startMarket and
 * then dismisses. Advice opens FeedbackFragment. Cancel only logs an event.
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
import com.zaldanor.app.view.setting.FeedbackFragment
import com.zaldanor.base.fragment.FragmentHelper
import com.zaldanor.base.storage.PersistData

class RequestRatingDialog : BaseCenterDialog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_request_rating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_five_stars)?.setSingleClickListener(600) {
            logEvent("RequestRatingDialog_Rate")
            // The time is saved in epoch milliseconds before the store launch is attempted, so it
            // is recorded whatever startMarket then does.
            PersistData.set("key_last_rate", System.currentTimeMillis())
            SystemUtil.startMarket(activity)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_some_advice)?.setSingleClickListener(600) {
            // This path logs no event and leaves key_last_rate unchanged.
            FragmentHelper.open(FeedbackFragment::class.java)
                .launch(context)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_cancel)?.setSingleClickListener(600) {
            // Declining does not touch key_last_rate, so only the rate button updates that key.
            logEvent("RequestRatingDialog_NoThanks")
            dismiss()
        }
    }
}

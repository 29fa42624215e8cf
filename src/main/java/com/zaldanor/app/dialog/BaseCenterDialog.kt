/*
 * Base dialog that also lets its subclasses log analytics events.
 */
package com.zaldanor.app.dialog

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.zaldanor.app.presenter.ILogEvent
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * A dialog shown in the middle of the screen; subclasses give its view.
 */
open class BaseCenterDialog : DialogFragment(), ILogEvent {

    override fun logEvent(event: String, bundle: Bundle?) {
        // requireContext throws when the dialog is not attached, so events can be logged only
        // while it is.
        FirebaseAnalytics.getInstance(requireContext()).logEvent(event, bundle)
    }
}

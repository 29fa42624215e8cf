/*
 * Handles the dialog button by logging a Settings_Feedback event and navigating the settings
 * fragment to the feedback destination, whichever button index arrives.
 */
package com.zaldanor.app.view.setting

import android.content.DialogInterface
import com.zaldanor.app.R
import com.zaldanor.app.ext.navigate

/**
 * The low-star answer of the settings' rate dialog: instead of the store, the user is asked what
 * to improve, on the feedback form.
 */
class RateStarClickListener(private val fragment: SettingFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.logEvent("Settings_Feedback")
        fragment.navigate(R.id.feedback_fragment)
    }
}

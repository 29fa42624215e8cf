/*
 * Shows a centered dialog that asks the user to update the app, whose update button opens the app
 * market through SystemUtil.startMarket. Callers set forced mode with setForced before the dialog
 * is shown. onViewCreated reads that flag from the arguments and makes the dialog non-cancelable
 * when forced, so the button then leaves it open.
 */
package com.zaldanor.android.picturexx.splash.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaldanor.android.core.ext.setSingleClickListener
import com.zaldanor.android.picturexx.splash.R
import com.zaldanor.base.dialog.BaseCenterDialog
import com.zaldanor.base.utils.SystemUtil

class ForceUpdateDialog : BaseCenterDialog() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_force_update, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view?.findViewById<TextView>(R.id.tv_content)!!.setText(R.string.warning_text_update)
        // isCancelable also serves as the flag for the click handler below: a forced dialog
        // ignores back presses and outside touches, and it stays open after the market is
        // launched.
        isCancelable = !isForced
        this.view?.findViewById<View>(R.id.tv_update)!!.setSingleClickListener(600L) {
            SystemUtil.startMarket(activity)
            if (isCancelable) dismiss()
        }
    }

    // Kept in the arguments, so a dialog the system recreates stays forced.
    private var isForced: Boolean
        get() = arguments?.getBoolean("arg_is_forced") ?: false
        set(value) { arguments = Bundle().apply { putBoolean("arg_is_forced", value) } }
    /**
     * Returns this so the call can be chained before show(). It must run before onViewCreated,
     * because the flag is read there.
     */
    fun setForced(forced: Boolean): ForceUpdateDialog {
        isForced = forced
        return this
    }

}

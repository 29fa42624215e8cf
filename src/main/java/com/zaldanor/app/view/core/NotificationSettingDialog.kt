/*
 * Centered dialog offering two choices. Allow opens this app's details screen in system settings
 * through SystemUtil and then closes the dialog. Disallow only closes it.
 */
package com.zaldanor.app.view.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zaldanor.app.R
import com.zaldanor.app.common.util.SystemUtil
import com.zaldanor.app.dialog.BaseCenterDialog
import com.zaldanor.app.ext.setSingleClickListener

import kotlinx.android.synthetic.main.dialog_notification_setting.*

class NotificationSettingDialog : BaseCenterDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_notification_setting,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_allow.setSingleClickListener(600L){
            SystemUtil.openApplicationDetailsSetting(activity)
            dismiss()
        }

        // Declining records nothing, so the dialog can be shown again later.
        tv_disallow.setOnClickListener { dismiss() }
    }
}

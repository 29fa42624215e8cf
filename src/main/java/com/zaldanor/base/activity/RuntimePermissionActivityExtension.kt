/*
 * Adds a dialog to RuntimePermissionActivity showing the given message, whose confirm button calls
 * PermissionUtils.toSetPermission.
 */
package com.zaldanor.base.activity

import androidx.appcompat.app.AlertDialog
import com.zaldanor.base.R
import com.zaldanor.utils.permission.PermissionUtils

/**
 * The cancel button has no listener and simply dismisses the dialog.
 */
fun RuntimePermissionActivity.showCustomSetPermissionDialog(message: String): Unit =
    AlertDialog.Builder(this)
        .setTitle(R.string.mis_permission_dialog_title)
        .setMessage(message)
        .setPositiveButton(R.string.mis_permission_dialog_to_set) { dialog, which ->
            PermissionUtils.toSetPermission(this)
        }
        .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
        .create()
        .show()

/*
 * Forwards every permission result it receives to PermissionUtils, so any activity built on it can
 * act as the host of a runtime permission request.
 */
package com.zaldanor.base.activity

import androidx.appcompat.app.AppCompatActivity
import com.zaldanor.utils.permission.PermissionUtils

/**
 * An activity that PermissionUtils can ask for runtime permissions: the answers come back here and
 * are handed on to PermissionUtils, which calls the callback waiting for that request code.
 */
open class RuntimePermissionActivity : AppCompatActivity() {

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Called after super, for every request code alike.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }
}

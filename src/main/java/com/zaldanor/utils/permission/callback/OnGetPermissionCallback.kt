/*
 * Declares a single-method callback, so a lambda can be passed where one is needed.
 */
package com.zaldanor.utils.permission.callback

/**
 * Called once every permission of the request is granted; nothing is called on refusal.
 */
fun interface OnGetPermissionCallback {
    fun onGetPermission()
}

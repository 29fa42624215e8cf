/*
 * Declares the callback through which PermissionUtils reports grants, refusals and rationale
 * checks.
 */
package com.zaldanor.utils.permission.callback

/**
 * The full answer to a permission request.
 */
interface PermissionResultCallback {
    /**
     * The permissions the user refused. The return value tells whether the refusal was handled.
     */
    fun onPermissionNotGranted(vararg permissions: String?): Boolean

    /**
     * Called after a grant, or synchronously from the check call when every permission is already
     * held.
     */
    fun onGetAllPermissions()

    /**
     * Asked before requesting when the system says a rationale should be shown for these
     * permissions. Returning true means the callback has dealt with it and no request is made;
     * false goes on with the request.
     */
    fun showPermissionsRationale(vararg permissions: String?): Boolean
}

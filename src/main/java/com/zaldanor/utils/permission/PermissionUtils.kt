/*
 * Turns each code into a permission list and asks only for the ones not yet granted. The callback
 * waits in pending under the request code until the hook answers it. Callbacks travel as Any and
 * are told apart by type, so both checkPermission overloads and checkPermissions share request,
 * granted and the hook.
 */
package com.zaldanor.utils.permission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zaldanor.base.activity.RuntimePermissionActivity
import com.zaldanor.utils.permission.callback.OnGetPermissionCallback
import com.zaldanor.utils.permission.callback.PermissionResultCallback

/**
 * Runtime permissions by code: 0xFF01 (65281) storage, 0xFF03 (65283) location, 0xFF09 (65289)
 * camera. The code is also the request code; when the permissions are not all held they are
 * requested, and the answer comes back through RuntimePermissionActivity, which hands every
 * onRequestPermissionsResult to onRequestPermissionsResult here.
 */
object PermissionUtils {
    private const val STORAGE = 0xFF01
    private const val LOCATION = 0xFF03
    private const val CAMERA = 0xFF09

    /** Callbacks waiting for an answer, by request code. */
    private val pending = mutableMapOf<Int, Any>()

    /**
     * Any other code throws IllegalArgumentException, from the check methods and hasPermissions
     * alike.
     */
    private fun permissionsOf(code: Int): List<String> = when (code) {
        // Saving through MediaStore needs no write permission from Android 10 on.
        STORAGE -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        else listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Both location permissions must be granted for the code to count as held.
        LOCATION -> listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        CAMERA -> listOf(Manifest.permission.CAMERA)
        else -> throw IllegalArgumentException("Unknown permission code $code")
    }

    fun checkPermission(activity: RuntimePermissionActivity, code: Int, callback: OnGetPermissionCallback) {
        request(activity, code, permissionsOf(code), callback)
    }

    fun checkPermission(activity: RuntimePermissionActivity, code: Int, callback: PermissionResultCallback) {
        request(activity, code, permissionsOf(code), callback)
    }

    /**
     * One request for the permissions of all codes, under the first code.
     */
    fun checkPermissions(activity: RuntimePermissionActivity, callback: OnGetPermissionCallback, vararg codes: Int) {
        // For example, storage plus camera on Android 10 asks for READ_EXTERNAL_STORAGE and CAMERA
        // under the storage code; an empty codes list throws NoSuchElementException.
        request(activity, codes.first(), codes.flatMap { permissionsOf(it) }, callback)
    }

    /**
     * A null activity counts as not granted.
     */
    fun hasPermissions(activity: Activity?, code: Int): Boolean =
        activity != null && permissionsOf(code).all { isGranted(activity, it) }

    /**
     * Opens this app's page in the system settings, where refused permissions can be granted.
     */
    fun toSetPermission(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }

    /**
     * The hook RuntimePermissionActivity calls from its onRequestPermissionsResult. An empty
     * answer (the request was interrupted) counts as a refusal.
     */
    @JvmStatic
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Codes nobody is waiting for are ignored; the entry is removed before answering, so each
        // request is answered once.
        val callback = pending.remove(requestCode) ?: return
        // For example, permissions [A, B] with results [granted, denied] give refused [B]; a
        // permission without a result counts as refused.
        val refused = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        // Empty arrays reach the else branch with nothing refused, so onPermissionNotGranted can
        // be called with no permissions.
        if (grantResults.isNotEmpty() && refused.isEmpty()) {
            granted(callback)
        } else if (callback is PermissionResultCallback) {
            callback.onPermissionNotGranted(*refused.toTypedArray())
        }
    }

    private fun isGranted(activity: Activity, permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    private fun granted(callback: Any) {
        // Callbacks of any other type are not answered.
        when (callback) {
            is OnGetPermissionCallback -> callback.onGetPermission()
            is PermissionResultCallback -> callback.onGetAllPermissions()
        }
    }

    private fun request(activity: RuntimePermissionActivity, code: Int, permissions: List<String>, callback: Any) {
        val missing = permissions.filterNot { isGranted(activity, it) }
        // When all are already held the callback runs at once on the calling thread and nothing is
        // requested.
        if (missing.isEmpty()) {
            granted(callback)
            return
        }
        if (callback is PermissionResultCallback) {
            val rationale = missing.filter { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
            // A true return leaves nothing pending, so no answer follows for this request.
            if (rationale.isNotEmpty() && callback.showPermissionsRationale(*rationale.toTypedArray())) return
        }
        // Stored before the request so the answer, which arrives later, finds it.
        pending[code] = callback
        // Some callers ask from a background thread; the request itself is made on the main thread.
        activity.runOnUiThread { ActivityCompat.requestPermissions(activity, missing.toTypedArray(), code) }
    }
}

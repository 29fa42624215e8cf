/*
 * Turns a Resource into a call on a ResponseHandler, and turns errors into something the user
 * sees. A NetworkException's code is mapped through ErrorCodes to a session restart, a toast or a
 * dialog. Any other throwable, and any code with no branch of its own, is logged to Crashlytics
 * instead.
 */
package com.zaldanor.app.common.util.data

import android.content.DialogInterface
import android.content.Intent

import androidx.appcompat.app.AlertDialog

import com.crashlytics.android.Crashlytics
import com.zaldanor.app.R
import com.zaldanor.base.exception.NetworkException
import com.zaldanor.base.model.Resource
import com.zaldanor.base.model.Status
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.utils.UtilsApp
import com.zaldanor.utils.app.IntentUtils
import com.zaldanor.utils.ui.ToastUtils
import com.mirivex.generatedAPI.api.ErrorCodes

object ResponseUtil {
    fun <T> handleResult(resource: Resource<out T>?, responseHandler: ResponseHandler<T>) {
        // A null resource reaches no callback.
        resource ?: return
        // Each status reaches exactly one callback: SUCCESS and LOADING pass data, which may be
        // null, and FAILED passes only the throwable.
        when (resource.status) {
            Status.SUCCESS -> responseHandler.success(resource.data)
            Status.FAILED -> responseHandler.error(resource.throwable)
            Status.LOADING -> responseHandler.loading(resource.data)
        }
    }

    fun handleError(e: Throwable?) {
        if (e is NetworkException) {
            val code = e.getCode()
            when (ErrorCodes.parse(code)) {
                // clearSession runs first, and its result is not used by the let block. CLEAR_TOP
                // closes the activities above the launch activity if that activity is already in
                // the task.
                ErrorCodes.ERROR_AUTH_FAIL -> AppViewModel.getInstance().clearSession().let {
                    // Session is gone: restart the app from its launch activity
                    val app = UtilsApp.getApp()
                    val intent = IntentUtils.getLaunchAppIntent(app.packageName)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    app.startActivity(intent)
                }
                ErrorCodes.ERROR_CONNECT_FAIL -> {
                    ToastUtils.showShort(R.string.error_connect_fail)
                }
                ErrorCodes.ERROR_BAD_RESPONSE -> {
                    ToastUtils.showShort(R.string.error_connect_fail_try_again)
                }
                // Deleted content and refused comments show the server's own message instead of a
                // fixed string.
                ErrorCodes.ERROR_DELETED -> {
                    ToastUtils.showShort(e.getErrorMessage())
                }
                ErrorCodes.ERROR_NOT_PERMITTED_COMMENT -> {
                    ToastUtils.showShort(e.getErrorMessage())
                }
                // The dialog needs the window of the activity in front; with none shown nobody sees it.
                ErrorCodes.ERROR_MAINTENANCE_MODE_ERROR -> {
                    // With no resumed activity, the elvis return leaves handleError and nothing is
                    // shown. The one button only dismisses the dialog.
                    AlertDialog.Builder(UtilsApp.getResumedActivity() ?: return).setMessage(e.getErrorMessage()).setPositiveButton(R.string.text_confirm, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }).create().show()
                }
                else -> {
                    Crashlytics.logException(e)
                }
            }
        } else {
            // Anything that is not a NetworkException, a null e included, takes this branch.
            Crashlytics.logException(e)
        }
    }
}

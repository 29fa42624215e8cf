/*
 * Builds and shows the app's AlertDialogs: map photo permission, name suggestion, confirmation,
 * rating prompts and a thanks message that closes itself. Each one does nothing when given a null
 * context or activity. Map permission answers go to UserRepository.updateMapAuth, and both success
 * and failure are routed through ResponseUtil.handleResult. checkShowRateDialogByCount reads and
 * writes PersistData keys to decide whether to show showRateStarDialog or RequestRatingDialog.
 */
package com.zaldanor.app.common.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseActivity
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.view.main.RequestRatingDialog
import com.zaldanor.base.storage.PersistData
import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.data.repository.UserRepository
import com.zaldanor.utils.app.ResUtils
import com.zaldanor.utils.stability.LogUtils
import com.zaldanor.utils.ui.ToastUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.mirivex.generatedAPI.api.user.UpdateMapAuthMessage

object DialogUtil {

    /**
     * Either button sends the choice to the server; closing the dialog any other way sends
     * nothing.
     */
    fun showMapAuthDialog(context: Context?) {
        context?.run {
            AlertDialog.Builder(context)
                .setMessage(R.string.text_allow_show_picture_on_map)
                .setPositiveButton(Html.fromHtml("<b>${ResUtils.getString(R.string.text_allow)}</b>")) { _, _ ->
                    updateMapAuth(true)
                }
                .setNegativeButton(R.string.text_dont_allow) { _, _ ->
                    updateMapAuth(false)
                }
                .show()
        }
    }

    /**
     * Asked once, by the map screen while the user's photos are not shown on the map: the same
     * question as showMapAuthDialog.
     */
    fun showShareAuthWarningDialog(context: Context?) {
        context ?: return
        // The flag is written before the dialog appears, so it stays set even if the user closes
        // the dialog without answering.
        PersistData.set("key_has_shown_auth_warning_dialog", true)
        showMapAuthDialog(context)
    }

    /**
     * Nothing is returned to the caller. The outcome only reaches ResponseUtil:
     * MapAuthUpdateHandler for a delivered response and MapAuthErrorHandler for a failure.
     */
    private fun updateMapAuth(allow: Boolean) {
        UserRepository.getInstance().updateMapAuth(allow)
            .subscribe(
                {
                    ResponseUtil.handleResult(it,
                        MapAuthUpdateHandler(it))
                },
                {
                    LogUtils.d("Update map auth failed")
                    // The throwable becomes an UpdateMapAuthMessage, so failures take the same
                    // ResponseUtil path as successes.
                    val response = ErrorHandler.handleError<UpdateMapAuthMessage>(it)
                    ResponseUtil.handleResult(response, MapAuthErrorHandler())
                }
            )
    }

    fun showSuggestName(context: Context?, listener: OnSuggestNameListener? = null) {
        context ?: return
        val view = LayoutInflater.from(context).inflate(R.layout.layout_edit_text, null)
        AlertDialog.Builder(context)
            .setTitle(R.string.result_base_text_suggest_name)
            .setView(view)
            .setPositiveButton(R.string.text_confirm) { dialog, _ ->
                val alertDialog = dialog as AlertDialog
                // The layout must contain an EditText with id et, or the !! throws when Confirm is
                // pressed.
                val name = alertDialog.findViewById<EditText>(R.id.et)!!.text.toString()
                // Only the empty string is rejected; a name made of spaces still reaches the
                // listener. The dialog closes in both cases.
                if (name.isNotEmpty()) {
                    listener?.onSuggestName(name)
                } else {
                    ToastUtils.showShort(R.string.text_failed)
                }
            }.show().run {
                // Forces the soft keyboard open as soon as the dialog shows.
                this?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
    }

    /**
     * The listener runs only for the confirm button, after the dialog has been dismissed.
     */
    fun showConfirmDialog(context: Context?, @StringRes title: Int, @StringRes message: Int, listener: DialogInterface.OnClickListener? = null) {
        context?.run {
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.text_confirm) { dialog, which ->
                    dialog.dismiss()
                    listener?.onClick(dialog, which)
                }
                .show()
        }
    }
        /**
         * Uses the platform AlertDialog, not the AppCompat one. The rating bar comes from
         * widget_rate_review and is read only when Send is tapped.
         */
        fun showRateStarDialog(activity: Activity?, listener: DialogInterface.OnClickListener? = null) {
            activity?.run {
                android.app.AlertDialog.Builder(activity)
                    .setTitle(R.string.text_rate_dialog_title)
                    .setView(LayoutInflater.from(activity).inflate(R.layout.widget_rate_review, null))
                    .setNegativeButton(R.string.text_no_thank_you) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setPositiveButton(R.string.text_send,  DialogInterface.OnClickListener { dialog, which ->
                        dialog as android.app.AlertDialog
                        // Ratings are floats, so 2.5 stars counts as below 3. With no listener, a
                        // low rating just closes the dialog.
                        val ratingBar = dialog.findViewById<AppCompatRatingBar>(R.id.rb)!!
                        // fewer than 3 stars goes to the caller's listener, otherwise to the store
                        if (ratingBar.rating < 3) {
                            dialog.dismiss()
                            listener?.onClick(dialog, which)
                        } else {
                            dialog.dismiss()
                            SystemUtil.startMarket(activity)
                        }
                    }).show()
            }
        }

    /**
     * The checks run in order: any stored last-rate time ends prompting for good, then the weekly
     * throttle applies, then a recognition count of exactly 3 shows the star dialog. Otherwise
     * RequestRatingDialog needs at least 10 uploads, and a null count is treated as 0. For
     * example, count 4 with 12 uploads gives RequestRatingDialog, and count 3 with 50 uploads
     * gives only the star dialog.
     */
    fun checkShowRateDialogByCount(activity: FragmentActivity?, totalUploadCount: Int?) {
        activity?.run {
            if (PersistData.get("key_last_rate", 0L) > 0L) {
                return
            }

            // Written whenever either dialog is shown.
            val lastShowToReview = PersistData.get("key_last_shown_to_review", 0L)
            // at most once every 7 days
            if (System.currentTimeMillis() - lastShowToReview < android.text.format.DateUtils.WEEK_IN_MILLIS) {
                return
            }

            val localIdentifyCount: Int? = PersistData.get("key_local_recognize_count", 0)
            var firstShow = true
            localIdentifyCount?.apply {
                if (this == 3) {
                    FirebaseAnalytics.getInstance(activity).logEvent("RateStarDialog", null)
                    PersistData.set("key_last_shown_to_review", System.currentTimeMillis())
                    showRateStarDialog(activity)
                    firstShow = false
                }
            }
            if (firstShow) {
                if ((totalUploadCount ?: 0) < 10) {
                    return
                }
                FirebaseAnalytics.getInstance(activity).logEvent("RequestRatingDialog", null)
                PersistData.set("key_last_shown_to_review", System.currentTimeMillis())
                (RequestRatingDialog()).show(supportFragmentManager, "request_rating_dialog")
            }
        }
    }

    fun showThanksForIdentificationDialog(fragment: Fragment?, onDismiss: ((DialogInterface) -> Unit)? = null) {
        showThanksForIdentificationDialog(fragment?.context, fragment?.view, onDismiss)
    }

    fun showThanksForIdentificationDialog(activity: BaseActivity<*>?, onDismiss: ((DialogInterface) -> Unit)? = null) {
        showThanksForIdentificationDialog(activity, activity?.view, onDismiss)
    }

    /**
     * The dialog is dismissed 2000 ms later by a callback posted on view; with a null view it
     * stays until the user closes it. onDismiss is attached after show and runs for either kind of
     * dismissal.
     */
    private fun showThanksForIdentificationDialog(context: Context?, view: View?, onDismiss: ((DialogInterface) -> Unit)? = null) {
        context?.run {
            val builder = AlertDialog.Builder(context)
            val thanksView = LayoutInflater.from(context).inflate(R.layout.layout_thanks, null)
            thanksView.findViewById<TextView>(R.id.tv).setText(R.string.search_suggest_text_thanks_identification)

            val dialog = builder.setView(thanksView).show()
            onDismiss?.run {
                dialog.setOnDismissListener(onDismiss)
            }
            view?.postDelayed({ dialog.dismiss() }, 2000)
        }
    }

}

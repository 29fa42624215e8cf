/*
 * Small bridges to the system: status bar size, notification state, the app's settings page and
 * its store page. Each reads the package name or resources at call time, so nothing is cached.
 */
package com.zaldanor.app.common.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.zaldanor.utils.UtilsApp

object SystemUtil {

    /**
     * The system status bar height in pixels, 0 when the system does not define it.
     */
    fun getStatusBarHeight(): Int {
        // System resources are used because the dimension belongs to the platform, which also
        // means no Context is needed.
        val resources = Resources.getSystem()
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 for an unknown name, hence the check.
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    fun isNotificationEnabled(): Boolean {
        // This reflects the switch for the whole app, not for single channels.
        return NotificationManagerCompat.from(UtilsApp.getApp()).areNotificationsEnabled()
    }

    /**
     * Opens this app's page in the system settings.
     */
    fun openApplicationDetailsSetting(activity: Activity?) {
        activity ?: return
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.packageName, null)))
    }

    /**
     * Opens this app's store page: the store app when there is one, else its web page.
     */
    fun startMarket(activity: Activity?) {
        activity ?: return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")))
        }
    }
}

/*
 * Tells whether the app has never been updated since it was installed, by comparing the package's
 * first-install and last-update times.
 */
package com.zaldanor.base.utils

import android.content.Context

object PackageInfoUtils {

    /**
     * If both lookups fail, both times stay 0 and this also returns true.
     */
    fun isFirstInstall(context: Context): Boolean = getPackageFirstInstallTime(context) == getPackageLastUpdateTime(context)

    private fun getPackageFirstInstallTime(context: Context): Long {
        // Stays 0 when getPackageInfo throws; the error is only printed.
        var packageTime: Long = 0
        val packageName = context.packageName
        try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            packageTime = packageInfo.firstInstallTime
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packageTime
    }

    private fun getPackageLastUpdateTime(context: Context): Long {
        var packageTime: Long = 0
        val packageName = context.packageName
        try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            packageTime = packageInfo.lastUpdateTime
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packageTime
    }
}

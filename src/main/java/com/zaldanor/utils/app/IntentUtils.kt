/*
 * Builds intents that launch an installed app by package name through the application's package
 * manager.
 */
package com.zaldanor.utils.app

import android.content.Intent
import com.zaldanor.utils.UtilsApp

object IntentUtils {
    /**
     * The launcher intent of the package, with NEW_TASK so it can be started from the application
     * context. Without a launcher entry it falls back to a MAIN/LAUNCHER intent for the package.
     */
    fun getLaunchAppIntent(packageName: String): Intent {
        // getLaunchIntentForPackage gives null when the package has no launcher entry or is not
        // installed, which selects the fallback.
        val intent = UtilsApp.getApp().packageManager.getLaunchIntentForPackage(packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName)
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}

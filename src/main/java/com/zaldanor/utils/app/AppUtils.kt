/*
 * Answers platform-version questions; here only whether the device runs KitKat or later.
 */
package com.zaldanor.utils.app

import android.os.Build

object AppUtils {
    /**
     * From KitKat on the status bar can be translucent, so content may be laid out under it.
     */
    fun isKitKat(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
}

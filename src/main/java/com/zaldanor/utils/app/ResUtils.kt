/*
 * Reads strings, colors and drawables by resource id through the application held by UtilsApp.
 */
package com.zaldanor.utils.app

import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.zaldanor.utils.UtilsApp

/**
 * Resources read through the application context, so they follow the app's current locale.
 */
object ResUtils {
    /**
     * Without arguments the string is returned as stored, so a literal % is not run through the
     * formatter.
     */
    fun getString(@StringRes id: Int, vararg args: Any?): String =
        if (args.isEmpty()) UtilsApp.getApp().getString(id) else UtilsApp.getApp().getString(id, *args)

    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(UtilsApp.getApp(), id)

    @JvmStatic
    fun getDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(UtilsApp.getApp(), id)
}

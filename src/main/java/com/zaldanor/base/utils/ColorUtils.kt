/*
 * Packs a new alpha into an ARGB color from a fade rate, and tints a drawable through its mutated
 * compat wrapper.
 */
package com.zaldanor.base.utils

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

import androidx.core.graphics.drawable.DrawableCompat

object ColorUtils {


    fun fadeColor(color: Int, rate: Float): Int {
        // Rate 0.25 gives alpha 255 - 63 = 192 and keeps the RGB bits.
        return (color and 0xffffff) or ((255 - (255 * rate).toInt()) shl 24)
    }

    fun tintDrawable(drawable: Drawable, color: Int): Drawable {
        val wrappedDrawable: Drawable = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(color))
        return wrappedDrawable
    }
}

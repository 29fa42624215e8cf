/*
 * Builds a Matrix for each operation and applies it through one createBitmap call.
 */
package com.zaldanor.utils.ui

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * Both leave the source as it is and return the transformed bitmap (the source itself when nothing
 * changes), or null when it cannot be made.
 */
object ImageUtils {
    /**
     * Rotates clockwise by degrees around (px, py).
     */
    fun rotate(src: Bitmap, degrees: Int, px: Int, py: Int): Bitmap? =
        transform(src, Matrix().apply { setRotate(degrees.toFloat(), px.toFloat(), py.toFloat()) })

    fun scale(src: Bitmap, scaleWidth: Float, scaleHeight: Float): Bitmap? =
        transform(src, Matrix().apply { setScale(scaleWidth, scaleHeight) })

    private fun transform(src: Bitmap, matrix: Matrix): Bitmap? = try {
        // true turns on filtering, which smooths the result when it is scaled or rotated.
        Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
    } catch (e: RuntimeException) {
        null
    } catch (e: OutOfMemoryError) {
        null
    }
}

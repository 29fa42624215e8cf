/*
 * Covers its bounds with a translucent layer that has a hole cut for the crop window, then strokes
 * the hole's outline. windowRect is static, so the same rectangle can be computed without a
 * drawable.
 */
package com.zaldanor.base.utils.crop

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import kotlin.math.min

/**
 * Dims everything but the crop window, which is outlined. The window is windowRect(width, height)
 * of the area the drawable is made for; shape 0 cuts it square, SHAPE_OVAL round.
 */
class CropCoverDrawable(private val width: Int, private val height: Int) : Drawable() {

    private var shape = SHAPE_RECT

    private val coverPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x99000000.toInt() }

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 3f
    }

    fun setShape(shape: Int) {
        this.shape = shape
        // invalidateSelf asks the host to redraw with the new shape.
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        // The window comes from the width and height given at construction, not from the bounds,
        // so both must describe the same area for the hole to line up.
        val window = RectF(windowRect(width, height))
        val cover = Path().apply {
            // EVEN_ODD fills the points inside the bounds but outside the window, so the window
            // stays uncovered.
            fillType = Path.FillType.EVEN_ODD
            addRect(RectF(bounds), Path.Direction.CW)
            if (shape == SHAPE_OVAL) addOval(window, Path.Direction.CW) else addRect(window, Path.Direction.CW)
        }
        canvas.drawPath(cover, coverPaint)
        if (shape == SHAPE_OVAL) canvas.drawOval(window, framePaint) else canvas.drawRect(window, framePaint)
    }

    override fun setAlpha(alpha: Int) {
        // Alpha and the colour filter change only the cover; the frame keeps its full white.
        coverPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        coverPaint.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        const val SHAPE_RECT = 0
        const val SHAPE_OVAL = 1

        /** The crop window in an area of the given size: a centred square, 3/4 of the shorter side. */
        @JvmStatic
        fun windowRect(width: Int, height: Int): Rect {
            // For example 1080×1920 gives side 1080*3/4 = 810, left (1080-810)/2 = 135 and top
            // (1920-810)/2 = 555, so the result is Rect(135, 555, 945, 1365).
            val side = min(width, height) * 3 / 4
            val left = (width - side) / 2
            val top = (height - side) / 2
            return Rect(left, top, left + side, top + side)
        }
    }
}

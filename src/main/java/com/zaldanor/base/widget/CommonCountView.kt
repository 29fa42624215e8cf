/*
 * Measures its width from the dot count, then draws the dots left to right from a centred start,
 * giving the selected index its own colour.
 */
package com.zaldanor.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A row of page dots: setCountNum dots, the one at setSelectOrder drawn in the selected colour.
 */
class CommonCountView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var count = 0
    private var selected = 0

    /**
     * 6 dp in pixels, for example 18 px at density 3.
     */
    private val diameter = 6 * resources.displayMetrics.density
    private val gap = 6 * resources.displayMetrics.density

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setCountNum(count: Int) {
        this.count = count
        // The count changes the width, so a new layout is requested as well as a redraw.
        requestLayout()
        invalidate()
    }

    fun setSelectOrder(order: Int) {
        selected = order
        // An order outside 0 until count selects no dot.
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, 3 dots at density 2 give 3*12 + 2*12 = 60 px plus padding; 0 dots give 0,
        // since the gap count stays at 0.
        val width = (count * diameter + (count - 1).coerceAtLeast(0) * gap).toInt() + paddingLeft + paddingRight
        val height = diameter.toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        // The dots are centred in the view.
        val total = count * diameter + (count - 1).coerceAtLeast(0) * gap
        // x starts at the first dot's centre, half a diameter right of the row's left edge.
        var x = (width - total) / 2 + diameter / 2
        val y = height / 2f
        for (i in 0 until count) {
            paint.color = if (i == selected) SELECTED_COLOR else NORMAL_COLOR
            canvas.drawCircle(x, y, diameter / 2, paint)
            x += diameter + gap
        }
    }

    companion object {
        private const val SELECTED_COLOR = 0xFF2E9B5F.toInt()
        private const val NORMAL_COLOR = 0x66808080
    }
}

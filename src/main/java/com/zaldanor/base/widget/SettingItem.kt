/*
 * Styles itself in init, which runs after the layout's attributes are applied, so the padding,
 * vertical centring and text size set in code replace layout values of the same kind.
 */
package com.zaldanor.base.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * One row of a settings list: a title across the full width.
 */
class SettingItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        // 16 dp in pixels, for example 48 at density 3.
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        gravity = Gravity.CENTER_VERTICAL
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
    }

    fun setTitle(title: String) {
        text = title
    }
}

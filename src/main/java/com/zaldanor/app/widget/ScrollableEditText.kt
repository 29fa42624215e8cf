/*
 * Keeps a drag inside a multi-line text field for the field itself while its text overflows, by
 * asking the parent not to intercept the gesture.
 */
package com.zaldanor.app.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * A multi-line EditText inside a scrolling page: while its own text can scroll, a drag scrolls the
 * text rather than the page.
 */
class ScrollableEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (canScrollVertically(1) || canScrollVertically(-1)) {
            // Each event sends the request again, and UP or CANCEL lifts it, so the scrolling page
            // may intercept again on the next gesture.
            parent?.requestDisallowInterceptTouchEvent(event.actionMasked != MotionEvent.ACTION_UP
                    && event.actionMasked != MotionEvent.ACTION_CANCEL)
        }
        return super.onTouchEvent(event)
    }
}

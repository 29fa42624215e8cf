/*
 * Swaps its image between the full and empty heart drawables each time setIsLike is called; it
 * keeps no like state of its own.
 */
package com.zaldanor.base.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.zaldanor.base.R

/**
 * The like heart: full when liked, empty otherwise.
 */
class HeartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun setIsLike(isLike: Boolean) {
        setImageResource(if (isLike) R.drawable.icon_like_full else R.drawable.icon_like_empty)
    }
}

/*
 * Builds its two text lines in code and fills them from either a name info or an item. Both
 * overloads go through show, which hides the Latin line when it is empty.
 */
package com.zaldanor.app.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.mirivex.generatedAPI.api.model.FlowerNameInfo
import com.mirivex.generatedAPI.api.model.Item

/**
 * The heading of a plant: its name, and under it the Latin name in italics.
 */
class InfoSummaryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val nameView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        // typeface is the view's current one, so the bold style is applied on top of the default
        // face.
        setTypeface(typeface, Typeface.BOLD)
    }

    private val latinView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        setTypeface(typeface, Typeface.ITALIC)
    }

    init {
        orientation = VERTICAL
        addView(nameView)
        addView(latinView)
    }

    /** A null info empties both lines. */
    fun updateUI(info: FlowerNameInfo?) = show(info?.name, info?.latin)

    fun updateUI(item: Item) = show(item.name, item.latin)

    private fun show(name: String?, latin: String?) {
        nameView.text = name
        latinView.text = latin
        // Hidden rather than left blank, so an empty Latin name takes no space. The name line
        // stays even when its text is null.
        latinView.visibility = if (latin.isNullOrEmpty()) GONE else VISIBLE
    }
}

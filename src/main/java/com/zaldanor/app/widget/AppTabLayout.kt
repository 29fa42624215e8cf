/*
 * Shows text tabs inflated from item_info_tab. The selected tab gets the Theme text colour and a
 * visible indicator, while every other tab is greyed and its indicator is gone. Tabs start
 * unselected. A click runs selectTab, which restyles all children and yields the clicked index,
 * then hands that index to a per-tab callback or to the stored listener.
 */
package com.zaldanor.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.children
import com.zaldanor.app.R
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.utils.app.ResUtils

class AppTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Callback for tab clicks; the one installed by setOnTabSelectListener also restyles the tabs
     * by position.
     */
    interface OnTabSelectListener {
        fun onTabSelect(position: Int)
    }

    /**
     * Read at click time by the one-argument addTab overloads, so it may be set before or after
     * tabs are added; while it is null, those clicks only restyle the tabs.
     */
    private var onTabSelectListener: OnTabSelectListener? = null

    init {
        init()
    }

    private fun init() {

    }

    fun addTab(@StringRes title: Int) {
        addTab(title) {
            onTabSelectListener?.onTabSelect(it)
        }
    }

    /**
     * Titles are appended in order, so each tab's position matches its place in titles; for
     * example (a, b, c) gives 0, 1, 2.
     */
    fun addTab(@StringRes vararg titles: Int) {
        titles.forEach { title ->
            addTab(title) {
                onTabSelectListener?.onTabSelect(it)
            }
        }
    }

    /**
     * Every child must contain R.id.tv and R.id.indicator, because both selectTab overloads look
     * these up on all children. On a click, selectTab restyles the tabs and finds the index before
     * onSelect receives it.
     */
    fun addTab(@StringRes title: Int, onSelect: (Int) -> Unit) {
        (LayoutInflater.from(context).inflate(R.layout.item_info_tab, this, false) as ViewGroup).run {
            findViewById<TextView>(R.id.tv).setText(title)
            findViewById<View>(R.id.indicator).visibility = View.GONE
            this@AppTabLayout.addView(this)
            setSingleClickListener(600L) {
                val position = selectTab(this)
                onSelect(position)
            }
        }
    }

    /**
     * Returns 0 if tab is not a child, and in that case every tab is greyed.
     */
    fun selectTab(tab: View): Int {
        var position = 0
        children.forEachIndexed { index, view ->
            if (view == tab) {
                position = index
                view.findViewById<TextView>(R.id.tv).setTextColor(ResUtils.getColor(R.color.Theme))
                view.findViewById<View>(R.id.indicator).visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.tv).setTextColor(ResUtils.getColor(R.color.Grey15181C))
                view.findViewById<View>(R.id.indicator).visibility = View.GONE
            }
        }
        return position
    }

    fun selectTab(position: Int) {
        children.forEachIndexed { index, view ->
            if (position == index) {
                view.findViewById<TextView>(R.id.tv).setTextColor(ResUtils.getColor(R.color.Theme))
                view.findViewById<View>(R.id.indicator).visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.tv).setTextColor(ResUtils.getColor(R.color.Grey15181C))
                view.findViewById<View>(R.id.indicator).visibility = View.GONE
            }
        }
    }

    fun setOnTabSelectListener(onSelect: (Int) -> Unit) {
        onTabSelectListener = object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                selectTab(position)
                onSelect.invoke(position)
            }
        }
    }

}

/*
 * Pairs a horizontal LinearLayoutManager with a PagerSnapHelper in init. Page changes are reported
 * from two places, scrolling coming to rest and every layout pass. Both go through
 * reportShownPage, which uses reportedPosition to skip repeats, so frequent layouts do not report
 * the same page again.
 */
package com.zaldanor.app.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A horizontal RecyclerView that moves a whole page at a time. selectedPosition is the page shown;
 * the listener hears of each page that comes to rest on screen, the first one included.
 */
class PageableRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    interface OnPageSelectedListener {
        fun onPageSelected(position: Int)
    }

    var selectedPosition = 0
        private set

    /**
     * The last page passed to the listener. It starts as NO_POSITION, so the first page shown is
     * always reported.
     */
    private var reportedPosition = NO_POSITION

    private var onPageSelectedListener: OnPageSelectedListener? = null

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(this)
    }

    fun setOnPageSelectedListener(listener: OnPageSelectedListener?) {
        onPageSelectedListener = listener
    }

    override fun scrollToPosition(position: Int) {
        // Set at once, before the page is laid out; the listener hears of the page on the
        // following layout.
        selectedPosition = position
        super.scrollToPosition(position)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_IDLE) reportShownPage()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        reportShownPage()
    }

    /** Reports the page filling the view, if there is one and it was not reported last. */
    private fun reportShownPage() {
        val position = (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        // Mid-swipe no page fills the view, so NO_POSITION comes back and nothing changes. The
        // cast assumes the layout manager set in init.
        if (position == NO_POSITION || position == reportedPosition) return
        selectedPosition = position
        reportedPosition = position
        onPageSelectedListener?.onPageSelected(position)
    }
}

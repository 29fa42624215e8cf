package com.zaldanor.app.widget.transformer

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

class ZoomOutTransformer : ViewPager2.PageTransformer {

    /**
     * Pages beyond one width are kept at this same scale, so none jumps in size crossing -1 or 1.
     */
    private val MIN_SCALE = 0.85f
    private val defaultScale = 0.85f

    override fun transformPage(view: View, position: Float) {
        val width = view.width
        val height = view.height

        when {
            position < -1 -> { // (-Infinity,-1)

                // This page is way off-screen to the left.
                view.scaleX = defaultScale
                view.scaleY = defaultScale
            }

            position <= 1 -> { // [-1,1]

                // Modify the default slide transition to
                // shrink the page as well
                val scaleFactor = MIN_SCALE.coerceAtLeast(1 - abs(position))
                val vertMargin = height * (1 - scaleFactor) / 2
                val horzMargin = width * (1 - scaleFactor) / 2

                // Scale the page down (between MIN_SCALE and 1)
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor

                // Offset the page horizontally
                if (position < 0) {
                    view.translationX = horzMargin - vertMargin / 2
                } else {
                    view.translationX = -horzMargin + vertMargin / 2
                }
            }

            else -> { // (1,+Infinity)

                // This page is way off-screen to the right.
                view.scaleX = defaultScale
                view.scaleY = defaultScale
            }
        }
    }
}

/*
 * Keeps its own transform in imageMatrix0 and assigns it to the view after every change. fitImage
 * resets it whenever the drawable or the size changes, and drags and pinches are applied on top of
 * it. croppedBitmap maps the crop window back through the inverse of the transform into bitmap
 * pixels. Touch goes to the scale detector first, and to the gesture detector only while no pinch
 * is running.
 */
package com.zaldanor.app.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import com.zaldanor.base.utils.crop.CropCoverDrawable
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shows an image fitted into the view; pinching zooms it, dragging moves it, a tap clicks the view
 * and a long press tells the listeners. croppedBitmap is the part of the image under the crop
 * window (CropCoverDrawable.windowRect of this view's size).
 */
class ImageViewer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    interface ImageViewerListener {
        fun onLongPressed()
    }

    private val listeners = mutableListOf<ImageViewerListener>()

    /**
     * The one record of the image transform. imageMatrix receives it after each change so the view
     * redraws with it.
     */
    private val imageMatrix0 = Matrix()

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event lets the detector follow the rest of the gesture, which scroll,
        // tap and long press all need.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()

        override fun onLongPress(e: MotionEvent) {
            // Iterates over a copy, so a listener may add or remove listeners while it is being
            // told.
            listeners.toList().forEach { it.onLongPressed() }
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // The distances are the old position minus the new one, so they are negated to make
            // the image follow the finger.
            imageMatrix0.postTranslate(-distanceX, -distanceY)
            imageMatrix = imageMatrix0
            return true
        }
    })

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Scales around the pinch centre, so the point between the fingers stays in place.
            // Each factor is relative to the previous event, so the steps multiply.
            imageMatrix0.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            imageMatrix = imageMatrix0
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    /** The image under the crop window, null without a bitmap or when the window misses it. */
    val croppedBitmap: Bitmap?
        get() {
            val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: return null
            val window = RectF(CropCoverDrawable.windowRect(width, height))
            val inverse = Matrix()
            if (!imageMatrix0.invert(inverse)) return null
            // The window is now in drawable coordinates.
            inverse.mapRect(window)
            // From drawable to bitmap pixels, which differ when the two densities do.
            val toBitmap = bitmap.width.toFloat() / (drawable ?: return null).intrinsicWidth
            Matrix().apply { setScale(toBitmap, toBitmap) }.mapRect(window)
            // Clamped to the bitmap, so a window partly outside it still yields the part it
            // covers.
            val left = max(0, window.left.roundToInt())
            val top = max(0, window.top.roundToInt())
            val right = min(bitmap.width, window.right.roundToInt())
            val bottom = min(bitmap.height, window.bottom.roundToInt())
            if (right <= left || bottom <= top) return null
            return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top)
        }

    fun addListener(listener: ImageViewerListener) {
        listeners.add(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        fitImage()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitImage()
    }

    /** Puts the whole image in the middle of the view, as large as fits. */
    private fun fitImage() {
        // Also called by ImageView's constructor, before this class's fields exist.
        val image = drawable ?: return
        // Without a size or usable drawable bounds, fitting waits; onSizeChanged calls this again
        // once the view has a size.
        if (width == 0 || height == 0 || image.intrinsicWidth <= 0 || image.intrinsicHeight <= 0) return
        imageMatrix0.setRectToRect(
            RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        imageMatrix = imageMatrix0
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With two fingers down the pinch belongs to this view, not to a pager around it.
        if (event.pointerCount > 1) parent?.requestDisallowInterceptTouchEvent(true)
        scaleDetector.onTouchEvent(event)
        // While a pinch runs the gesture detector gets no events, so the fingers' movement is not
        // also read as a drag.
        if (!scaleDetector.isInProgress) gestureDetector.onTouchEvent(event)
        // Always claims the event, so every touch on the view is handled here.
        return true
    }
}

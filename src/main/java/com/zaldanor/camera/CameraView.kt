/*
 * Drives a CameraSupport from two separate signals. Lifecycle resume and pause open and close the
 * camera. The SurfaceView's creation and destruction start and stop the preview. So the preview
 * runs once both exist, whichever comes first. A null camera field means closed, and every method
 * checks it first. Each camera call goes through safely, which reports a runtime failure to
 * onException and yields null.
 */
package com.zaldanor.camera

import android.content.Context
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.math.max
import kotlin.math.min

/**
 * The back camera's live preview. Added as an observer to a lifecycle, it opens the camera on
 * resume and gives it back on pause; without a lifecycle it stays closed. Results and failures
 * reach the Callback on the main thread.
 */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), LifecycleEventObserver, SurfaceHolder.Callback {

    /**
     * The methods are open no-ops, so a subclass overrides only the events it needs.
     */
    abstract class Callback {
        open fun onCameraOpened(camera: CameraSupport?) {}

        /**
         * data is the JPEG of the shot.
         */
        open fun onPictureTaken(camera: CameraSupport?, data: ByteArray?) {}

        open fun onZoomChanged(camera: CameraSupport, zoom: Int) {}

        open fun onException(camera: CameraSupport?, e: Throwable?) {}
    }

    private var callback: Callback? = null
    private var camera: CameraSupport? = null
    private var surface: SurfaceHolder? = null
    private var lifecycle: Lifecycle? = null
    /**
     * True from the start of a shot until its result arrives or the camera closes; while true,
     * further shots are dropped.
     */
    private var taking = false

    init {
        val surfaceView = SurfaceView(context)
        surfaceView.holder.addCallback(this)
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /**
     * Kept while the camera is closed and applied when it opens.
     */
    var isLightOn = false
        set(value) {
            field = value
            // The value is stored even while the camera is closed or when setLight fails; open
            // applies it later.
            camera?.let { safely(it) { it.setLight(value) } }
        }

    /**
     * 0 while the camera is closed or cannot zoom.
     */
    val maxZoom: Int
        get() = camera?.let { c -> safely(c) { c.maxZoom } } ?: 0

    /**
     * Set values are kept within 0..maxZoom and reported to onZoomChanged.
     */
    var zoom: Int
        get() = camera?.let { c -> safely(c) { c.zoom } } ?: 0
        set(value) {
            val c = camera ?: return
            // For example, with maxZoom 30 a request of 45 becomes 30 and -3 becomes 0.
            val zoom = value.coerceIn(0, maxZoom)
            // A successful set yields Unit and a failure yields null, so onZoomChanged fires only
            // when the camera took the value.
            if (safely(c) { c.zoom = zoom } != null) callback?.onZoomChanged(c, zoom)
        }

    /**
     * One shot at a time; a call while a shot is under way is ignored.
     */
    fun takePicture() {
        val c = camera
        if (c == null) {
            callback?.onException(null, IllegalStateException("The camera is not open"))
            return
        }
        if (taking) return
        taking = true
        safely(c) {
            c.takePicture { data ->
                taking = false
                // The preview restarts only if this camera is still the open one and a surface
                // exists; a camera closed or replaced during the shot is left alone.
                if (camera === c) surface?.let { safely(c) { c.startPreview(it) } }
                callback?.onPictureTaken(c, data)
            }
        } ?: run { taking = false }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Kept so onDetachedFromWindow can stop observing the same lifecycle.
        lifecycle = source.lifecycle
        when (event) {
            Lifecycle.Event.ON_RESUME -> open()
            Lifecycle.Event.ON_PAUSE -> close()
            Lifecycle.Event.ON_DESTROY -> source.lifecycle.removeObserver(this)
            else -> {}
        }
    }

    override fun onDetachedFromWindow() {
        // A view taken off the screen no longer follows the lifecycle it was added to.
        close()
        lifecycle?.removeObserver(this)
        super.onDetachedFromWindow()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surface = holder
        // If open already ran, the preview starts here; otherwise open starts it once the camera
        // exists.
        camera?.let { safely(it) { it.startPreview(holder) } }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surface = null
        camera?.let { safely(it) { it.stopPreview() } }
    }

    private fun open() {
        if (camera != null) return
        // The failure is reported with a null camera since none exists yet; a null from
        // CameraSupport.open becomes a reported exception too.
        val c = safely(null) { CameraSupport.open() ?: throw IllegalStateException("No back camera") } ?: return
        camera = c
        val metrics = resources.displayMetrics
        // Before layout the view's size is 0, so the display size is used instead.
        val w = if (width > 0) width else metrics.widthPixels
        val h = if (height > 0) height else metrics.heightPixels
        val degrees = when (display?.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        safely(c) {
            // The ratio is long side over short side, e.g. 1080x1920 gives 1920/1080 ≈ 1.78;
            // max(1, …) keeps the divisor non-zero.
            c.setUp(degrees, max(w, h).toFloat() / max(1, min(w, h)))
            if (isLightOn) c.setLight(true)
        }
        surface?.let { safely(c) { c.startPreview(it) } }
        callback?.onCameraOpened(c)
    }

    private fun close() {
        val c = camera ?: return
        // Cleared first so every other method already sees a closed camera; stop and release are
        // wrapped separately so a failing stop still releases.
        camera = null
        taking = false
        safely(c) { c.stopPreview() }
        safely(c) { c.release() }
    }

    /**
     * Runs a camera call; a failure goes to onException and gives null.
     */
    private fun <T> safely(c: CameraSupport?, block: () -> T): T? = try {
        block()
    } catch (e: RuntimeException) {
        callback?.onException(c, e)
        null
    }
}

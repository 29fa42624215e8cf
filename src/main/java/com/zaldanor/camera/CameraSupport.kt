/*
 * Wraps one opened back camera with its CameraInfo, and every setting is a read-modify-write of
 * the camera's Parameters. A caller opens it, calls setUp, starts the preview on a surface, may
 * take pictures, and calls release at the end, after which no call may be made.
 */
package com.zaldanor.camera

import android.hardware.Camera
import android.view.SurfaceHolder
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * The opened back camera behind a CameraView, on android.hardware.Camera. Made by open, given
 * back by release. Its calls throw RuntimeException when the device refuses them.
 */
@Suppress("DEPRECATION")
class CameraSupport private constructor(private val camera: Camera, private val info: Camera.CameraInfo) {

    val maxZoom: Int
        get() = camera.parameters.let { if (it.isZoomSupported) it.maxZoom else 0 }

    var zoom: Int
        get() = camera.parameters.zoom
        set(value) {
            // camera.parameters returns a copy, so a change counts only once it is set back.
            camera.parameters = camera.parameters.apply { zoom = value }
        }

    /**
     * The light is the flash kept on as a torch.
     */
    fun setLight(on: Boolean) {
        camera.parameters = camera.parameters.apply {
            flashMode = if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
        }
    }

    /**
     * Turns the preview and the pictures upright for a display rotated by degrees, and picks the
     * preview and picture sizes whose shape is nearest to ratio (long side / short side): the
     * largest preview, and the smallest picture whose short side is at least 1080 pixels (the
     * largest if none is).
     */
    fun setUp(degrees: Int, ratio: Float) {
        // For example, a sensor at 90 with the display at 0 gives (90 - 0 + 360) % 360 = 90; the +
        // 360 keeps the result non-negative when degrees is larger than the orientation.
        val rotation = (info.orientation - degrees + 360) % 360
        camera.setDisplayOrientation(rotation)
        camera.parameters = camera.parameters.apply {
            setRotation(rotation)
            // Int.MAX_VALUE as the minimum short side means no size qualifies, so pick falls back
            // to the largest size of the nearest shape.
            pick(supportedPreviewSizes, ratio, Int.MAX_VALUE)?.let { setPreviewSize(it.width, it.height) }
            pick(supportedPictureSizes, ratio, 1080)?.let { setPictureSize(it.width, it.height) }
        }
    }

    fun startPreview(holder: SurfaceHolder) {
        camera.setPreviewDisplay(holder)
        camera.startPreview()
    }

    fun stopPreview() {
        camera.stopPreview()
    }

    /**
     * The preview stops with the shot; startPreview goes on with it.
     */
    fun takePicture(onJpeg: (ByteArray?) -> Unit) {
        // Only the JPEG callback is given; the shutter and raw callbacks are null.
        camera.takePicture(null, null) { data, _ -> onJpeg(data) }
    }

    fun release() {
        camera.release()
    }

    private fun pick(sizes: List<Camera.Size>?, ratio: Float, minShortSide: Int): Camera.Size? {
        if (sizes.isNullOrEmpty()) return null
        // Shapes are compared to two decimals, so 16:9 sizes that differ by rounding count as one.
        val distance = { s: Camera.Size -> (abs(max(s.width, s.height).toFloat() / min(s.width, s.height) - ratio) * 100).toInt() }
        val nearest = sizes.minOf(distance)
        val shaped = sizes.filter { distance(it) == nearest }
        // For example, 4000×2250, 1920×1080 and 1280×720 share one shape; with a minimum of 1080
        // the first two qualify, and the smaller, 1920×1080, is chosen.
        return shaped.filter { min(it.width, it.height) >= minShortSide }.minByOrNull { it.width * it.height }
            ?: shaped.maxByOrNull { it.width * it.height }
    }

    companion object {
        /**
         * Opens the first back-facing camera; null when the device has none.
         */
        fun open(): CameraSupport? {
            val info = Camera.CameraInfo()
            for (id in 0 until Camera.getNumberOfCameras()) {
                Camera.getCameraInfo(id, info)
                // info keeps the found camera's orientation, which setUp reads; the loop stops at
                // the first match, so a later back camera is never opened.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return CameraSupport(Camera.open(id), info)
            }
            return null
        }
    }
}

/*
 * Reads EXIF metadata from a content Uri, mainly to learn how far a picked image must be turned.
 */
package com.zaldanor.app.common.util

import android.content.Context
import android.net.Uri
import androidx.exifinterface.media.ExifInterface

/**
 * EXIF data of an image read through the content resolver; null when it cannot be read.
 */
object ExifUtil {

    fun getExifInterface(context: Context?, uri: Uri?): ExifInterface? {
        if (context == null || uri == null) return null
        return try {
            // use closes the stream after ExifInterface has read it. A null stream or any
            // exception gives null.
            context.contentResolver.openInputStream(uri)?.use { ExifInterface(it) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) that shows the image upright.
     */
    fun getExifOrientation(context: Context?, uri: Uri): Int? {
        // An image without an orientation tag gives 0, and unreadable EXIF gives null.
        return getExifInterface(context, uri)?.rotationDegrees
    }
}

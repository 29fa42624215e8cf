/*
 * Writes image bytes or bitmaps to new JPEG-named files under the cache's "images" folder.
 */
package com.zaldanor.app.common.util

import android.graphics.Bitmap
import android.net.Uri
import com.zaldanor.utils.UtilsApp
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Image files in the app's cache directory, one new file per call. A failed write gives null.
 */
object FileHelper {
    private const val DIR_IMAGES = "images"

    fun cacheImageFile(data: ByteArray?): Uri? {
        data ?: return null
        return try {
            // The bytes are written unchanged, whatever format they hold, even though the name
            // ends in .jpg.
            Uri.fromFile(newImageFile().apply { writeBytes(data) })
        } catch (e: IOException) {
            null
        }
    }

    fun cacheImageFile(bitmap: Bitmap): File? {
        return try {
            val file = newImageFile()
            // Quality is 90 on the 0 to 100 scale. compress returns false when it fails, and then
            // null is returned.
            val written = file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            if (written) file else null
        } catch (e: IOException) {
            null
        }
    }

    private fun newImageFile(): File {
        val dir = File(UtilsApp.getApp().cacheDir, DIR_IMAGES)
        // mkdirs does nothing when the folder already exists. The random UUID name keeps a call
        // from overwriting an earlier file.
        dir.mkdirs()
        return File(dir, "${UUID.randomUUID()}.jpg")
    }
}

/*
 * Both saveImage overloads reduce to a writer lambda that save runs against an output stream. save
 * picks MediaStore or a plain file by API level and returns the picture's URI. Both getBitmap
 * forms go through decode, which opens the URI with the content resolver. The sized form decodes
 * twice: first bounds only, then with a power-of-two sample size, and it scales the rest of the
 * way.
 */
package com.zaldanor.utils.store

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.zaldanor.utils.UtilsApp
import com.zaldanor.utils.stability.LogUtils
import com.zaldanor.utils.ui.ImageUtils
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlin.math.max

/**
 * Saves pictures to the shared album (Pictures/<dir>) and reads pictures back by URI. Everything
 * here does disk work, so callers stay off the main thread. Failures give null.
 */
object SandboxUtils {
    private const val TAG = "SandboxUtils"

    /**
     * Stores JPEG bytes as they are, e.g. a camera shot.
     */
    fun saveImage(data: ByteArray?, dir: String): Uri? {
        // Empty or missing data returns before anything is written.
        if (data == null || data.isEmpty()) return null
        // write throws on failure, so reaching the end means success.
        return save(dir) { it.write(data); true }
    }

    fun saveImage(bitmap: Bitmap?, dir: String): Uri? {
        if (bitmap == null) return null
        // compress reports failure by returning false, which save treats as an unwritten picture.
        return save(dir) { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    /**
     * From Android 10 on the picture goes in through MediaStore, which needs no storage
     * permission; before that it is written as a file and handed to the media scanner.
     */
    private fun save(dir: String, write: (OutputStream) -> Boolean): Uri? = try {
        val app = UtilsApp.getApp()
        val name = "IMG_${System.currentTimeMillis()}.jpg"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/$dir")
            }
            // A null insert makes the whole save return null.
            val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            uri?.takeIf {
                // A row whose picture could not be written is removed again.
                (app.contentResolver.openOutputStream(it)?.use(write) == true).also { written ->
                    if (!written) app.contentResolver.delete(it, null, null)
                }
            }
        } else {
            @Suppress("DEPRECATION")
            val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dir)
            // A folder that cannot be made shows up as an exception from FileOutputStream, caught
            // below.
            folder.mkdirs()
            val file = File(folder, name)
            if (FileOutputStream(file).use(write)) {
                // The scan runs asynchronously; the URI returned is a file URI, not a MediaStore
                // one.
                MediaScannerConnection.scanFile(app, arrayOf(file.path), arrayOf("image/jpeg"), null)
                Uri.fromFile(file)
            } else null
        }
    } catch (e: Exception) {
        LogUtils.e(TAG, "saveImage failed: $e")
        null
    }

    fun getBitmap(uri: Uri): Bitmap? = decode(uri, null)

    /**
     * Decodes at a reduced size: the bitmap is scaled down, keeping its aspect ratio, until one
     * side matches the wanted size and the other is at least as large (never scaled up). For
     * example, a 4000x3000 picture asked for 960x540 gives 960x720.
     */
    fun getBitmap(uri: Uri, width: Int, height: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds, decode returns no bitmap but fills outWidth and outHeight.
        decode(uri, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        // For 4000x3000 wanted at 960x540, halving to 2000x1500 and then 1000x750 still covers the
        // wanted size but 500x375 would not, so sample ends at 4 and the decode gives 1000x750.
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) sample *= 2
        val bitmap = decode(uri, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
        // The larger ratio keeps both sides at or above the wanted size: max(0.96, 0.72) = 0.96
        // turns 1000x750 into 960x720.
        val ratio = max(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        // A null from scale makes the result null.
        return if (ratio < 1f) ImageUtils.scale(bitmap, ratio, ratio) else bitmap
    }

    private fun decode(uri: Uri, options: BitmapFactory.Options?): Bitmap? = try {
        // A null stream from the resolver gives null.
        UtilsApp.getApp().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    } catch (e: Exception) {
        LogUtils.e(TAG, "getBitmap failed: $e")
        null
    }
}

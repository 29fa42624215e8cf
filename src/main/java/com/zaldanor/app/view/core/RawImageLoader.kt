/*
 * Decodes the image behind a URI, rotates it about its centre by its EXIF orientation, and shows
 * it in the crop screen's ImageViewer on the main thread.
 */
package com.zaldanor.app.view.core

import android.net.Uri
import com.zaldanor.app.R
import com.zaldanor.app.common.util.ExifUtil
import com.zaldanor.app.widget.ImageViewer
import com.zaldanor.utils.store.SandboxUtils
import com.zaldanor.utils.ui.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CropFragment.loadRawImage(uri: Uri) {
    val rawImage = SandboxUtils.getBitmap(uri) ?: return
    // With no orientation tag the rotation is 0 degrees. A null bitmap from decoding or from
    // rotation ends the load without changing the viewer.
    val degree = ExifUtil.getExifOrientation(context, uri) ?: 0
    val adjustedBitmap = ImageUtils.rotate(rawImage, degree, rawImage.width / 2, rawImage.height / 2)
        ?: return
    withContext(Dispatchers.Main) {
        view!!.findViewById<ImageViewer>(R.id.iv_image).setImageBitmap(adjustedBitmap)
    }
}

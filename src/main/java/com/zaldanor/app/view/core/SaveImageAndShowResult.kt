package com.zaldanor.app.view.core

import android.graphics.Bitmap

import com.zaldanor.app.R
import com.zaldanor.app.ext.tryCatch
import com.zaldanor.utils.store.SandboxUtils
import com.zaldanor.utils.ui.ToastUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gets a bitmap from the caller, saves it through SandboxUtils under "PictureFish", and shows a
 * short success or failure toast on the main thread.
 */
internal suspend fun saveImageAndShowResult(getBitmap: () -> Bitmap?) {
    // If getBitmap throws, tryCatch turns it into null; a null uri then leads to the failure
    // toast.
    val uri =
        SandboxUtils.saveImage(tryCatch({ getBitmap() }, { null }), "PictureFish")

    // The toast is switched to Main because callers run this on the IO dispatcher.
    withContext(Dispatchers.Main) {
        ToastUtils.showShort(if (uri != null) R.string.text_save_album_success else R.string.text_failed)
    }
}

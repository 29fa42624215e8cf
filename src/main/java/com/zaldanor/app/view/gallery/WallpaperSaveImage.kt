package com.zaldanor.app.view.gallery

import com.bumptech.glide.Glide
import com.zaldanor.app.R
import com.zaldanor.app.ext.tryCatch
import com.zaldanor.utils.store.SandboxUtils
import com.zaldanor.utils.ui.ToastUtils
import kotlinx.android.synthetic.main.fragment_wallpaper_pager.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Glide's submit().get() blocks, so this must be called off the main thread, as it is from the IO
 * launch.
 */
suspend fun WallpaperPagerFragment.saveWallpaperImage() {
    tryCatch {
        val bitmap = Glide.with(this).asBitmap()
            .load(vm.dataList[rv.selectedPosition].picUrl).submit().get()
        val uri = SandboxUtils.saveImage(bitmap, "PictureFish")
        // The toast and re-enabling the button touch views, so they are posted to the main thread.
        GlobalScope.launch (Dispatchers.Main) {
            ToastUtils.showShort(if (uri != null) R.string.text_save_album_success else R.string.text_failed)
            iv_download.isEnabled = true
        }
    }
}

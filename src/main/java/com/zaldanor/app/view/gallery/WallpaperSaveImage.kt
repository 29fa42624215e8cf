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
 * launch. A failed load or save gives no uri, so it ends like a failed save.
 */
suspend fun WallpaperPagerFragment.saveWallpaperImage() {
    val uri = tryCatch({
        val bitmap = Glide.with(this).asBitmap()
            .load(vm.dataList[rv.selectedPosition].picUrl).submit().get()
        SandboxUtils.saveImage(bitmap, "PictureFish")
    }) { null }
    // The toast and re-enabling the button touch views, so they are posted to the main thread; a
    // pager left meanwhile has no button to enable.
    GlobalScope.launch (Dispatchers.Main) {
        ToastUtils.showShort(if (uri != null) R.string.text_save_album_success else R.string.text_failed)
        if (view != null) iv_download.isEnabled = true
    }
}

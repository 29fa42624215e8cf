/*
 * Lets the user frame an image, crop it, show the crop on a result screen and upload a smaller
 * copy of it. When the shared view model's rawImageUri changes, whether from a new album pick here
 * or from elsewhere, the observer loads that image into the ImageViewer in a background coroutine.
 * Tapping crop reads the viewer's cropped bitmap on a background coroutine and caches it to a
 * file. On the main thread it then publishes the file's URI as cropImageUri and navigates, and
 * only after that scales the crop and uploads it with any GPS position from the raw image's EXIF
 * data. The view model is assigned in doCreateView before the listeners and the subscription use
 * it.
 */
package com.zaldanor.app.view.core

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.util.ExifUtil
import com.zaldanor.app.common.util.FileHelper
import com.zaldanor.app.common.util.ImagePickerUtil
import com.zaldanor.app.databinding.FragmentCropBinding
import com.zaldanor.app.ext.navigate
import com.zaldanor.app.ext.navigateUp
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.vm.core.CoreViewModel
import com.zaldanor.app.widget.ImageViewer
import com.zaldanor.base.utils.crop.CropCoverDrawable
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.utils.device.NetworkUtils
import com.zaldanor.utils.stability.LogUtils
import com.zaldanor.utils.ui.ImageUtils
import com.zaldanor.utils.ui.ToastUtils
import com.mirivex.generatedAPI.api.enums.PhotoFrom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max

class CropFragment : BaseFragment<FragmentCropBinding>() {

    override fun getLayoutResId(): Int = R.layout.fragment_crop

    companion object {
        private val TAG = CropFragment::class.simpleName
    }

    /**
     * Obtained through getSharedViewModel, so the URIs and the small file written here are visible
     * to other screens that share this view model.
     */
    private lateinit var vm: CoreViewModel

    /**
     * Screen dimensions, used only to size the crop cover drawable in initView.
     */
    val width = AppViewModel.SCREEN_WIDTH
    val height = AppViewModel.SCREEN_HEIGHT

    override fun doCreateView(savedInstanceState: Bundle?) {
        vm = getSharedViewModel(CoreViewModel::class.java)
        initView()
        initListeners()
        addSubscriptions()
    }

    private fun initView() {
        val coverDrawable = CropCoverDrawable(width.toInt(), height.toInt())
        coverDrawable.setShape(0)
        view!!.findViewById<View>(R.id.v_cover).setBackground(coverDrawable)
    }

    private fun initListeners() {
        view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            navigateUp()
        }
        // Picking an image only replaces rawImageUri; the observer in addSubscriptions does the
        // actual reload.
        view!!.findViewById<TextView>(R.id.tv_album).setSingleClickListener(600L) {
            logEvent("Capture_ReChoose")
            ImagePickerUtil.selectSingleImage(this, object : ImagePickerUtil.OnImageSelectedListener {
                override fun onImageSelected(uri: Uri) {
                    vm.rawImageUri.value = uri
                }
            })

        }
        view!!.findViewById<ImageView>(R.id.iv_crop)
            .setSingleClickListener(600L) {
                logEvent("Capture_Crop")
                // Disabled before the work starts so repeated taps cannot launch a second crop and
                // upload; a crop that fails enables it again for another try.
                it.isEnabled = false
                GlobalScope.launch {
                    val croppedBitmap = view!!.findViewById<ImageViewer>(R.id.iv_image).croppedBitmap
                    if (croppedBitmap == null) {
                        ToastUtils.showShort(R.string.text_upload_failed)
                        withContext(Dispatchers.Main) { it.isEnabled = true }
                        return@launch
                    }

                    // A null result means the crop could not be written to the cache, which is
                    // handled the same way as a missing bitmap.
                    val croppedFile = FileHelper.cacheImageFile(croppedBitmap) ?: run {
                        ToastUtils.showShort(R.string.text_upload_failed)
                        withContext(Dispatchers.Main) { it.isEnabled = true }
                        return@launch
                    }
                    // The LiveData setter and navigation need the main thread. The result screen
                    // is opened before smallImageFile is set, so it can read cropImageUri while
                    // the upload copy is still being made.
                    withContext(Dispatchers.Main) {
                        vm.cropImageUri.value = Uri.fromFile(croppedFile)
                        navigate(R.id.action_crop_to_result)
                    }

                    // Scale the cropped image to the upload size and upload that smaller copy
                    val scale = max(
                        AppViewModel.instance.uploadWidth.toFloat() / croppedBitmap.width,
                        AppViewModel.instance.uploadHeight.toFloat() / croppedBitmap.height
                    )

                    // max picks the larger ratio so that both sides reach at least the upload
                    // size. For example, an 800x600 upload size and a 1600x1600 crop give ratios
                    // of 0.5 and 0.375, so the scale is 0.5 and the copy is 800x800.
                    val exportBitmap = ImageUtils.scale(croppedBitmap, scale, scale)
                    val exportFile = exportBitmap?.let { FileHelper.cacheImageFile(it) }
                    // Assigned even when null, so a failed export replaces any earlier small file.
                    vm.smallImageFile = exportFile
                    LogUtils.d(TAG, "store small file to ${exportFile?.path}")

                    if (exportFile != null) {
                        logEvent("Capture" + NetworkUtils.getNetworkType())
                        val exifInterface = ExifUtil.getExifInterface(context, vm.rawImageUri.value)
                        val latLong = exifInterface?.latLong

                        // If there is no EXIF data or no location tag, the upload receives 0.0,
                        // 0.0.
                        val latitude = latLong?.get(0) ?: 0.0
                        val longitude = latLong?.get(1) ?: 0.0

                        vm.uploadFlowerToSave(exportFile, PhotoFrom.ALBUM, false, latitude, longitude)
                    } else {
                        ToastUtils.showShort(R.string.text_upload_failed)
                    }
                }
            }
    }

    private fun addSubscriptions() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. A null URI is
        // ignored, and each non-null value starts its own load.
        vm.rawImageUri.observe(viewLifecycleOwner, Observer { uri ->
            uri?.let {
                GlobalScope.launch {
                    loadRawImage(it)
                }
            }
        })
    }
}

/*
 * Drives a camera capture screen: header buttons close the activity, toggle the flash, take a
 * shot, pick an album image, open billing or request camera access. The camera view joins the view
 * lifecycle only after permission code 65289 is held. A taken picture fans out into two background
 * jobs: one may save the raw bytes to a sandbox folder, the other caches a JPEG, shows it, stores
 * its URI in the shared CoreViewModel and navigates to the result screen. It then writes a scaled
 * copy for upload. The vm field must be set first, since every listener and callback reads it.
 */
package com.zaldanor.app.view.core

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.crashlytics.android.Crashlytics
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.util.FileHelper
import com.zaldanor.app.common.util.ImagePickerUtil
import com.zaldanor.app.common.util.SystemUtil
import com.zaldanor.app.databinding.FragmentCaptureBinding
import com.zaldanor.app.ext.navigate
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.view.billing.BillingActivity
import com.zaldanor.app.vm.core.CoreViewModel
import com.zaldanor.base.activity.RuntimePermissionActivity
import com.zaldanor.base.storage.PersistData
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.camera.CameraSupport
import com.zaldanor.camera.CameraView
import com.zaldanor.utils.app.AppUtils
import com.zaldanor.utils.device.NetworkUtils
import com.zaldanor.utils.permission.PermissionUtils
import com.zaldanor.utils.permission.callback.OnGetPermissionCallback
import com.zaldanor.utils.stability.LogUtils
import com.zaldanor.utils.store.SandboxUtils
import com.zaldanor.utils.ui.ImageUtils
import com.zaldanor.utils.ui.ToastUtils
import com.zaldanor.utils.ui.ViewUtils
import com.mirivex.generatedAPI.api.enums.PhotoFrom
import kotlinx.android.synthetic.main.fragment_capture.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CaptureFragment : BaseFragment<FragmentCaptureBinding>() {

    /**
     * Set to true as soon as a shutter tap is handled, even before the permission callback runs,
     * and back to false once onPictureTaken has launched its jobs.
     */
    private var capturing = false
    /**
     * Fragment-side copy of the flash state, kept in step with the camera view's own flag so the
     * icon matches.
     */
    private var isLightOn = false

    /**
     * Shared with the crop and result screens, so the URIs set here are what those screens read.
     */
    private lateinit var vm: CoreViewModel

    companion object {
        private val TAG = CaptureFragment::class.simpleName
    }

    /**
     * The view model is fetched before initView and initCamera because the listeners and camera
     * callbacks they register dereference it.
     */
    override fun doCreateView(savedInstanceState: Bundle?) {
        vm = getSharedViewModel(CoreViewModel::class.java)
        logEvent("Capture")
        initView()
        initCamera()
        addSubscriptions()
    }

    private fun initView() {
        // The header spacer takes the status bar height so the controls below sit clear of it.
        binding.vHeader.layoutParams.height = SystemUtil.getStatusBarHeight()
        iv_close.setOnClickListener {
            activity?.finish()
        }

        // Taps within 500 ms are ignored; the toggle runs only once permission 65289 is granted,
        // and does nothing while cv is null.
        iv_flash.setSingleClickListener(500) {
            logEvent("Capture_Flash")
            if (activity == null) return@setSingleClickListener

            PermissionUtils.checkPermission(activity as RuntimePermissionActivity, 65289, object : OnGetPermissionCallback {
                override fun onGetPermission() {
                    cv?.let {
                        // The camera flag takes the negated old value before the field flips, so
                        // both end equal: false gives camera true, then field true, then the "on"
                        // icon.
                        it.isLightOn = !isLightOn
                        isLightOn = !isLightOn

                        iv_flash.setImageResource(
                            if (isLightOn) R.drawable.camera_flash_on else R.drawable.camera_flash_off
                        )
                    }
                }
            })
        }

        // The 1500 ms guard stops rapid taps from issuing several takePicture calls.
        btn_shot.setSingleClickListener(1500) {
            logEvent("Capture_Capture")

            if (activity == null) return@setSingleClickListener

            PermissionUtils.checkPermission(activity as RuntimePermissionActivity, 65289, object : OnGetPermissionCallback {
                override fun onGetPermission() {
                    cv?.takePicture()
                }
            })

            capturing = true
        }

        tv_album.setSingleClickListener(600) {
            logEvent("Capture_Album")

            // An album image needs permission 65281; its URI becomes rawImageUri and the flow goes
            // to the crop screen, while a camera shot goes straight to the result screen.
            PermissionUtils.checkPermission(activity as RuntimePermissionActivity, 65281, object :
                OnGetPermissionCallback {
                override fun onGetPermission() {
                    ImagePickerUtil.selectSingleImage(this@CaptureFragment, object: ImagePickerUtil.OnImageSelectedListener {
                        override fun onImageSelected(uri: Uri) {
                            vm.rawImageUri.value = uri
                            navigate(R.id.action_capture_to_crop)
                        }
                    })
                }
            })

        }

        if (!AppUtils.isKitKat())
        {
            //缩小关闭和闪光灯按钮的顶部间距
            val closeLayoutParams = iv_close.layoutParams as ConstraintLayout.LayoutParams
            // The params are reassigned rather than only mutated, because setting layoutParams is
            // what makes the view request a new layout.
            closeLayoutParams.topMargin = ViewUtils.dp2px(7f)
            iv_close.layoutParams = closeLayoutParams

            val flashLayoutParams = iv_flash.layoutParams as ConstraintLayout.LayoutParams
            flashLayoutParams.topMargin = ViewUtils.dp2px(7f)
            iv_flash.layoutParams = flashLayoutParams
        }

        btn_unlock.setSingleClickListener(600) {
            // The string passed identifies where the billing screen was opened from.
            BillingActivity.start(activity, "Taking_Photo_goPremium")
        }

        btn_allow_access.setSingleClickListener(600) {
            // Fallback for a camera permission missing at start: on grant the overlay hides and
            // the camera view gets the same lifecycle attachment initCamera gives it when
            // permission is already held.
            PermissionUtils.checkPermission(activity as RuntimePermissionActivity, 65289, object : OnGetPermissionCallback {
                override fun onGetPermission() {
                    ll_access_container.visibility = View.GONE
                    cv?.let {
                        viewLifecycleOwner.lifecycle.addObserver(it)
                    }
                }
            })
        }

    }

    private fun initCamera()
    {
        LogUtils.d(TAG, "ScreenWidth: ${AppViewModel.SCREEN_WIDTH},  ScreenHeight: ${AppViewModel.SCREEN_HEIGHT}", "PictureWidth: 1080, PictureHeight: ${AppViewModel.PICTURE_HEIGHT}")
        // The callback is set before the camera view is attached to the lifecycle, so the first
        // onCameraOpened already reaches initSeekBar.
        cv?.setCallback(object : CameraView.Callback() {
            override fun onCameraOpened(camera: CameraSupport?) {
                initSeekBar()
            }

            override fun onPictureTaken(camera: CameraSupport?, data: ByteArray?) {
                LogUtils.d(TAG, "onPictureTaken")

                //1.保存到沙盒
                GlobalScope.launch {
                    // The raw bytes are saved if 65281 is already held; otherwise the permission
                    // is requested at most once ever, tracked by a persisted flag, and later shots
                    // skip the save until the permission exists.
                    if (PermissionUtils.hasPermissions(activity, 65281)) {
                        LogUtils.d(TAG, "save image to the disk")
                        SandboxUtils.saveImage(data, "PictureFish")
                    }
                    else if (!PersistData.get("key_has_ask_storage_permission", false)) {
                        PersistData.set("key_has_ask_storage_permission", true)
                        PermissionUtils.checkPermission(activity as RuntimePermissionActivity, 65281, object: OnGetPermissionCallback {
                            override fun onGetPermission() {
                                LogUtils.d(TAG, "save image to the disk")
                                SandboxUtils.saveImage(data, "PictureFish")
                            }
                        })
                    }
                }

                //2.发送数据
                GlobalScope.launch {
                    val startTime = System.currentTimeMillis()
                    val jpegUri = FileHelper.cacheImageFile(data)
                    Log.d(TAG, "save cost time: ${System.currentTimeMillis() - startTime}")

                    // Without a cached file nothing is shown or uploaded; the toast is posted on
                    // the main thread.
                    if (jpegUri == null) {
                        withContext(Dispatchers.Main) {
                            ToastUtils.showShort(R.string.text_upload_failed)
                        }
                        return@launch
                    }

                    LogUtils.d(TAG, "store raw file to ${jpegUri.path}")

                    val loadStartTime = System.currentTimeMillis()
                    // submit().get() blocks this background thread until the full-size bitmap is
                    // decoded; DiskCacheStrategy.NONE keeps Glide from writing a disk cache copy.
                    val originBitmap =
                        Glide.with(this@CaptureFragment)
                            .asBitmap()
                            .load(jpegUri)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .submit().get()

                    Log.d(TAG, "load bitmap cost time: ${System.currentTimeMillis() - loadStartTime}")

                    // The preview and navigation happen before the small copy is made and
                    // uploaded, and this background job keeps going after the screen changes. The
                    // view model is shared, so the result screen sees the URIs set here. A screen
                    // closed meanwhile has nothing left to show: the capture ends there.
                    val closed = withContext(Dispatchers.Main) {
                        if (view == null) return@withContext true
                        //显示图片
                        btn_shot.visibility = View.INVISIBLE
                        iv_image.visibility = View.VISIBLE
                        iv_image.setImageBitmap(originBitmap)

                        // Raw and crop URIs get the same file because a camera shot goes to the
                        // result screen without cropping.
                        vm.rawImageUri.value = jpegUri
                        vm.cropImageUri.value = jpegUri

                        navigate(R.id.action_capture_to_result)
                        false
                    }
                    if (closed) return@launch

                    // The larger ratio keeps both scaled sides at or above the upload size: upload
                    // 720x960 and a 4000x3000 bitmap give 0.18 and 0.32, so 0.32 yields 1280x960.
                    val scaleRatio = Math.max(
                        AppViewModel.instance.uploadWidth.toFloat() / originBitmap.width.toFloat(),
                        AppViewModel.instance.uploadHeight.toFloat() / originBitmap.height.toFloat()
                    )

                    val resultBitmap = ImageUtils.scale(originBitmap, scaleRatio, scaleRatio)
                    val smallImageUri = if (resultBitmap != null) FileHelper.cacheImageFile(resultBitmap) else null
                    // Assigned even when null, so a failed scale replaces any earlier small file.
                    vm.smallImageFile = smallImageUri
                    LogUtils.d(TAG, "store small file to ${smallImageUri?.path}")

                    if (smallImageUri != null)
                    {
                        // The event name ends with the current network type.
                        logEvent("Capture" + NetworkUtils.getNetworkType())
                        vm.uploadFlowerToSave(smallImageUri, PhotoFrom.CAMERA, false)
                    }
                    else
                    {
                        ToastUtils.showShort(R.string.text_upload_failed)
                    }

                }

                // This runs right after both jobs are launched, not when they finish.
                capturing = false
            }

            override fun onZoomChanged(camera: CameraSupport, zoom: Int) {
                super.onZoomChanged(camera, zoom)
                // Keeps the slider in step with zoom changes made by the camera itself.
                seek_bar.progress = zoom
            }

            override fun onException(camera: CameraSupport?, e: Throwable?) {
                super.onException(camera, e)
                // Camera errors are reported to Crashlytics after the base handling.
                Crashlytics.logException(e)
            }
        })

        // Attaching to the view lifecycle lets the camera view open and close with the fragment's
        // view; without permission the access overlay is shown and btn_allow_access finishes this
        // step.
        if (PermissionUtils.hasPermissions(activity as RuntimePermissionActivity, 65289))
        {
            cv?.let {
                viewLifecycleOwner.lifecycle.addObserver(it)
            }
        }
        else
        {
            ll_access_container.visibility = View.VISIBLE
        }



    }

    fun initSeekBar() {
        // Called from onCameraOpened, so maxZoom and zoom are read from an open camera.
        val max = cv.maxZoom
        val progress = cv.zoom
        seek_bar.max = max
        seek_bar.progress = progress

        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Programmatic updates from onZoomChanged are ignored, so they do not feed back
                // into cv.zoom.
                if (!fromUser)
                    return

                cv.zoom = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

    }

    private fun addSubscriptions() {
        AppViewModel.instance.user.observe(viewLifecycleOwner, Observer { user ->
            ll_unlock_container.visibility = if (AppViewModel.isVip())
                View.GONE else View.VISIBLE
        })
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d(TAG, "onResume..")
    }

    override fun onDestroyView() {
        LogUtils.d(TAG, "onDestroyView()")

        //恢复UI
        btn_shot.visibility = View.VISIBLE
        iv_image.visibility = View.GONE
        iv_image.setImageResource(0)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Logged once per fragment instance, when the fragment itself is destroyed rather than
        // only its view.
        logEvent("Capture_Close")
        LogUtils.d(TAG, "onDestroy()")
        super.onDestroy()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_capture
    }
}

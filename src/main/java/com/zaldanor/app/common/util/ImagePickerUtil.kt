/*
 * Starts image picking and routes the answer back to the caller. For one image, it registers a
 * listener under REQUEST_SELECT_SINGLE_IMAGE in the fragment's resultListenerMap before launching
 * the system chooser. IResultManager.onActivityResult then finds that listener when the result
 * returns. For several images, it first asks for permission and then opens the multi-picker, which
 * calls back directly through its own listener.
 */
package com.zaldanor.app.common.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.zaldanor.app.presenter.IResultManager
import com.zaldanor.base.activity.RuntimePermissionActivity
import com.zaldanor.base.config.RequestCode
import com.zaldanor.imagechooser.MultiImageSelector
import com.zaldanor.utils.permission.PermissionUtils
import com.zaldanor.utils.permission.callback.OnGetPermissionCallback

/**
 * Opens the system image picker, or the app's own multi-picker. The picked image comes back through the fragment's
 * IResultManager, so the fragment must be one (every app BaseFragment is).
 */
object ImagePickerUtil {

    fun selectSingleImage(fragment: Fragment, listener: OnImageSelectedListener) {
        (fragment as IResultManager).resultListenerMap[RequestCode.REQUEST_SELECT_SINGLE_IMAGE] =
            object : IResultManager.OnResultListener {
                override fun onResult(resultCode: Int, data: Intent?) {
                    // A cancelled pick calls nothing.
                    val uri = data?.data
                    if (resultCode == Activity.RESULT_OK && uri != null) {
                        listener.onImageSelected(uri)
                    }
                }
            }
        // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream.
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        fragment.startActivityForResult(intent, RequestCode.REQUEST_SELECT_SINGLE_IMAGE)
    }

    /**
     * The storage permission, then the app's multi-picker with [images] already ticked; a confirmed pick
     * replaces [images] and calls [onPicked]. The fragment's activity must be a RuntimePermissionActivity.
     */
    fun selectImages(fragment: Fragment, images: MutableList<Uri>, max: Int, onPicked: () -> Unit) {
        PermissionUtils.checkPermission(fragment.activity as RuntimePermissionActivity, 65281, object : OnGetPermissionCallback {
            override fun onGetPermission() {
                // The picker receives a copy of images, so the caller's list changes only on a
                // confirmed pick.
                MultiImageSelector.create().multi().origin(ArrayList(images)).count(max)
                    .listener { resultCode, data ->
                        if (resultCode == Activity.RESULT_OK) {
                            // A cancelled pick leaves images as they were and does not call
                            // onPicked.
                            images.clear()
                            images.addAll(data)
                            onPicked()
                        }
                    }
                    .start(fragment, 17)
            }
        })
    }

    interface OnImageSelectedListener {
        fun onImageSelected(uri: Uri)
    }
}

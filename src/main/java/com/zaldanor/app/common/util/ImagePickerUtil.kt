package com.zaldanor.app.common.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.zaldanor.app.presenter.IResultManager
import com.zaldanor.base.config.RequestCode

/**
 * Opens the system image picker. The picked image comes back through the fragment's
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
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        fragment.startActivityForResult(intent, RequestCode.REQUEST_SELECT_SINGLE_IMAGE)
    }

    interface OnImageSelectedListener {
        fun onImageSelected(uri: Uri)
    }
}

/*
 * Sends user feedback on CMS content. feedback gathers the user's uuid, language, country, device
 * type, OS version, model and app version, adds the feedback type and content, and passes the call
 * to BaseViewModel.request, whose LiveData the caller observes.
 */
package com.zaldanor.android.picturexx.recognize.vm

import androidx.lifecycle.LiveData

import com.zaldanor.android.core.app.AppContext
import com.zaldanor.base.repository.CmsRepository
import com.zaldanor.base.utils.SystemUtil
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.component.generatedAPI.kotlinAPI.cms.UserFeedbackMessage
import com.zaldanor.component.generatedAPI.kotlinAPI.enums.DeviceType
import com.zaldanor.component.generatedAPI.kotlinAPI.user.User
import com.zaldanor.network.model.Resource

class CmsFeedBackViewModel : BaseViewModel() {
    companion object {
        const val OBSERVER_KEY_CMS_FEEDBACK = "observe_key_cms_feedback"
        const val TYPE_REPORT = 1
        const val TYPE_LIKE = 3
        const val LIKE = "1"
        const val DISLIKE = "0"
    }

    /**
     * The default callbacks do nothing. The ones passed in are wrapped in lambdas that request
     * runs on success or on error.
     */
    fun feedback(
        feedbackType: String,
        content: String,
        onSuccess: () -> Unit = {
        },
        onError: () -> Unit = {
        }
    ): LiveData<Resource<UserFeedbackMessage>> {
        // Missing values become empty strings: a user value that is not a User, including null,
        // gives an empty uuid, and a null system version or model does the same.
        return request(
            UserFeedbackMessage::class.java, CmsRepository.getInstance().sendUserFeedbackMethod(
                (AppViewModel.getInstance().user.value as? User)?.uuid ?: "",
                AppViewModel.getInstance().languageCode,
                AppViewModel.getInstance().countryCode,
                DeviceType.ANDROID,
                SystemUtil.getSystemVersion() ?: "",
                SystemUtil.getSystemModel() ?: "",
                AppContext.getVersionName(),
                "PictureBird",
                feedbackType,
                content
        ), onSuccess = {
            onSuccess.invoke()
        }, onError = {
            onError.invoke()
        })
    }
}

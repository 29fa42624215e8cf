/*
 * Sends a profile update and posts the result or the handled error under the update-profile
 * message's key.
 */
package com.zaldanor.app.vm.setting

import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.data.repository.UserRepository
import com.mirivex.generatedAPI.api.enums.Sex
import com.mirivex.generatedAPI.api.user.UpdateProfileMessage
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File

class ProfileViewModel : BaseViewModel() {

    /**
     * Every field defaults to null, so callers name only the ones they change. All eight are
     * handed on by position, so their order here must match the repository's parameters, and the
     * image goes as a File.
     */
    fun updateProfile(
        nickname: String? = null,
        sex: Sex? = null,
        signature: String? = null,
        image: File? = null,
        birthday: Long? = null,
        backgroundUrl: String? = null,
        resetBackground: Boolean? = null,
        contactEmail: String? = null
    ): Disposable {
        return UserRepository.getInstance().updateProfile(nickname, sex, signature, image, birthday, backgroundUrl, resetBackground, contactEmail)
            .subscribe(Consumer {
                getObservable(UpdateProfileMessage::class.java).value = it
            }, Consumer {
                getObservable(UpdateProfileMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }
}

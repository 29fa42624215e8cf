/*
 * Starts guest and third-party sign-in requests through the user repository. Each outcome, success
 * or an error passed through ErrorHandler, is posted to the observable keyed by that request's
 * message class. Both calls return the Disposable to the caller, and the view model keeps no
 * reference to it. email, password and isPasswordReset are plain holders for callers.
 */
package com.zaldanor.app.vm.account

import com.zaldanor.app.common.util.AppConfigUtil
import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.data.repository.UserRepository
import com.mirivex.generatedAPI.api.enums.Sex
import com.mirivex.generatedAPI.api.enums.SnsType
import com.mirivex.generatedAPI.api.user.LoginAsGuestMessage
import com.mirivex.generatedAPI.api.user.ThirdPartyLoginMessage

class AccountViewModel : BaseViewModel() {
    var email = ""
    var password = ""
    var isPasswordReset = false;

    fun loginAsGuest() = UserRepository.getInstance().loginAsGuest().subscribe(
        {
            getObservable(LoginAsGuestMessage::class.java).value = it
        },
        {
            getObservable(LoginAsGuestMessage::class.java).value = ErrorHandler.handleError(it)
        }
    )

    fun getAppConfig() = AppConfigUtil.getAppConfig(this)

    /**
     * Forwards all five profile fields unchanged to the repository.
     */
    fun thirdPartyLogin(
        snsType: SnsType,
        snsUid: String,
        nickname: String,
        sex: Sex,
        avatarUrl: String
    ) =
        UserRepository.getInstance().thirdPartyLogin(snsType, snsUid, nickname, sex, avatarUrl)
            .subscribe(
                {
                    getObservable(ThirdPartyLoginMessage::class.java).value = it
                },
                {
                    getObservable(ThirdPartyLoginMessage::class.java).value = ErrorHandler.handleError(it)
                }
            )
}

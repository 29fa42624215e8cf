/*
 * Drives a password reset in four steps that share state. checkEmailExists stores the email, and
 * requestVerifyCode and checkVerifyCodeValid reuse it. checkVerifyCodeValid also stores the code,
 * and resetUserPassword sends both with the new password. Calls made out of order send whatever
 * email and code are still stored. Each step hands its request and message class to the subscribe
 * extension and returns its Disposable.
 */
package com.zaldanor.app.vm.account

import com.zaldanor.app.ext.subscribe
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.data.repository.UserRepository
import com.mirivex.generatedAPI.api.user.CheckVerifyCodeValidMessage
import com.mirivex.generatedAPI.api.user.GetVerifyCodeMessage
import com.mirivex.generatedAPI.api.user.ResetUserPasswordMessage
import com.mirivex.generatedAPI.api.user.checkEmailExistMessage
import io.reactivex.disposables.Disposable

class ResetPasswordViewModel : BaseViewModel() {
    var email = ""
    var verifyCode = ""

    fun checkEmailExists(emailStr: String): Disposable {
        // Stored before the request is sent, so the later steps use it even if the check fails.
        email = emailStr
        return subscribe(
            checkEmailExistMessage::class.java,
            UserRepository.getInstance().checkEmailExist(emailStr)
        )
    }

    fun requestVerifyCode(): Disposable {
        return subscribe(
            GetVerifyCodeMessage::class.java,
            UserRepository.getInstance().getVerifyCode(email)
        )
    }

    fun checkVerifyCodeValid(verifyCodeStr: String): Disposable {
        // Stored before validation, so resetUserPassword sends this code whatever the check
        // returns.
        verifyCode = verifyCodeStr
        return subscribe(
            CheckVerifyCodeValidMessage::class.java,
            UserRepository.getInstance().checkVerifyCodeValid(email, verifyCodeStr)
        )
    }

    fun resetUserPassword(passwordStr: String): Disposable {
        return subscribe(
            ResetUserPasswordMessage::class.java,
            UserRepository.getInstance().resetUserPassword(email, verifyCode, passwordStr)
        )
    }
}

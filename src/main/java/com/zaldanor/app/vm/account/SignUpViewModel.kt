/*
 * Signs a user up by email in two calls. checkEmailExists stores the address, and signUp sends it
 * with the password through loginWithEmail, so checkEmailExists must run first. Each call hands
 * its request and message class to the subscribe extension.
 */
package com.zaldanor.app.vm.account

import com.zaldanor.app.ext.subscribe
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.data.repository.UserRepository
import com.mirivex.generatedAPI.api.user.LoginWithEmailMessage
import com.mirivex.generatedAPI.api.user.checkEmailExistMessage
import io.reactivex.disposables.Disposable

class SignUpViewModel : BaseViewModel() {
    var email = ""

    fun checkEmailExists(emailStr: String): Disposable {
        email = emailStr
        return subscribe(
            checkEmailExistMessage::class.java,
            UserRepository.getInstance().checkEmailExist(emailStr)
        )
    }

    fun signUp(password: String): Disposable {
        // The true flag passed to loginWithEmail is what separates sign-up from ordinary email
        // login in this call.
        return subscribe(
            LoginWithEmailMessage::class.java,
            UserRepository.getInstance().loginWithEmail(true, email, password)
        )
    }
}

/*
 * Starts an email login by passing the repository's login stream and its message type to the
 * shared subscribe helper.
 */
package com.zaldanor.app.vm.account

import com.zaldanor.app.ext.subscribe
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.data.repository.UserRepository
import com.mirivex.generatedAPI.api.user.LoginWithEmailMessage
import io.reactivex.disposables.Disposable

class LoginViewModel: BaseViewModel() {

    /**
     * The caller holds the returned Disposable and can dispose it to cancel the pending login.
     */
    fun login(email: String, password: String): Disposable {
        return subscribe(
            LoginWithEmailMessage::class.java,
            UserRepository.getInstance().loginWithEmail(false, email, password)
        )
    }
}

/*
 * Starts the app-level requests: an AWS credential fetch and a guest login, plus an app config
 * fetch that is handed to AppConfigUtil with this view model. The first two publish their reply,
 * or ErrorHandler.handleError's value, on the observable of their message type. Each method
 * returns the Disposable so the caller can cancel the request.
 */
package com.zaldanor.app.vm.main

import com.zaldanor.app.common.util.AppConfigUtil
import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.data.repository.ConfigRepository
import com.zaldanor.data.repository.UserRepository
import com.mirivex.generatedAPI.api.config.GetAwsCredentialMessage
import com.mirivex.generatedAPI.api.user.LoginAsGuestMessage
import io.reactivex.disposables.Disposable

class MainViewModel : BaseViewModel() {
    fun getAwsCredential(): Disposable {
        return ConfigRepository.getInstance().getAwsCredential()
                .subscribe(
                        { getObservable<GetAwsCredentialMessage>().value = it },
                        { getObservable<GetAwsCredentialMessage>().value = ErrorHandler.handleError(it) }
                )
    }

    fun loginAsGuest(): Disposable {
        return UserRepository.getInstance().loginAsGuest()
                .subscribe(
                        { getObservable<LoginAsGuestMessage>().value = it },
                        { getObservable<LoginAsGuestMessage>().value = ErrorHandler.handleError(it) }
                )

    }

    fun getAppConfig() : Disposable {
        return AppConfigUtil.getAppConfig(this)
    }
}

/*
 * Runs four independent account-data requests through the user and config repositories, each
 * posting its outcome into the observable keyed by that request's message class. Success posts the
 * emitted value and failure posts what ErrorHandler builds from the throwable, so observers of one
 * key see both cases. No call depends on another or needs an order, and each returns a Disposable
 * the caller must dispose to drop its subscription.
 */
package com.zaldanor.app.vm.setting

import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.data.repository.ConfigRepository
import com.zaldanor.data.repository.UserRepository
import com.mirivex.generatedAPI.api.config.GetAppConfigMessage
import com.mirivex.generatedAPI.api.user.DeleteAccountMessage
import com.mirivex.generatedAPI.api.user.DownloadUserDataMessage
import com.mirivex.generatedAPI.api.user.LoginAsGuestMessage
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class DataManageViewModel : BaseViewModel() {

    fun deleteAccount(): Disposable {
        return UserRepository.getInstance().deleteAccount()
            .subscribe(Consumer {
                getObservable(DeleteAccountMessage::class.java).value = it
            }, Consumer {
                getObservable(DeleteAccountMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }

    /**
     * The email is handed to the repository as given, with no format check here.
     */
    fun downloadData(email: String): Disposable {
        return UserRepository.getInstance().downloadUserData(email)
            .subscribe(Consumer {
                getObservable(DownloadUserDataMessage::class.java).value = it
            }, Consumer {
                getObservable(DownloadUserDataMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }

    fun loginAsGuest(): Disposable {
        return UserRepository.getInstance().loginAsGuest()
            .subscribe(Consumer {
                getObservable(LoginAsGuestMessage::class.java).value = it
            }, Consumer {
                getObservable(LoginAsGuestMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }

    /**
     * Config results use their own key, so they never overwrite the account results posted by the
     * other calls.
     */
    fun getAppConfig(): Disposable {
        return ConfigRepository.getInstance().getAppConfig()
            .subscribe(Consumer {
                getObservable(GetAppConfigMessage::class.java).value = it
            }, Consumer {
                getObservable(GetAppConfigMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }
    
}

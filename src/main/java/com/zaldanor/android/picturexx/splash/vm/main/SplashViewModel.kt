/*
 * Backs the splash screen with two requests, each sent through request and returned as LiveData:
 * app initialisation and the VIP card. Initialisation reads the stored access token to decide
 * whether it sends login info or device info.
 */
package com.zaldanor.android.picturexx.splash.vm.main

import androidx.lifecycle.LiveData
import com.zaldanor.android.core.utils.data.PersistData
import com.zaldanor.base.repository.UserRepository
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.component.generatedAPI.kotlinAPI.user.DeviceInfo
import com.zaldanor.component.generatedAPI.kotlinAPI.user.InitialiseMessage
import com.zaldanor.component.generatedAPI.kotlinAPI.user.LoginInfo
import com.zaldanor.component.generatedAPI.kotlinAPI.vip.GetVipCardMessage
import com.zaldanor.network.model.Resource

class SplashViewModel : BaseViewModel() {

    /**
     * Read once when the view model is created and not refreshed afterwards.
     */
    var isOldUser = PersistData.contains("key_user")

    fun initializeApp(loginInfo: LoginInfo): LiveData<Resource<InitialiseMessage>> {
        var authToken = PersistData.get("key_access_token") as String?
        val isFirstLogin = authToken.isNullOrEmpty()
        var linInfo: LoginInfo? = loginInfo
        var deviceInfo: DeviceInfo? = null
        // Without a stored access token, device info is sent instead of login info
        if (isFirstLogin) {
            deviceInfo = AppViewModel.getInstance().deviceInfo
            // This writes the detail info onto the deviceInfo object held by AppViewModel, not
            // onto a copy made here.
            deviceInfo.deviceDetailInfo = AppViewModel.getInstance().deviceDetailInfo
        } else {
            // With a stored token, both loginInfo and deviceInfo reach initializeAppMethod as
            // null.
            linInfo = null
        }
        return request(InitialiseMessage::class.java, UserRepository.getInstance().initializeAppMethod(linInfo, deviceInfo))
    }

    fun getVipCard(): LiveData<Resource<GetVipCardMessage>> =
        request(GetVipCardMessage::class.java, UserRepository.getInstance().getVipCardMethod())
}

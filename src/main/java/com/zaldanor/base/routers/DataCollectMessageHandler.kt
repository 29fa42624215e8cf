/*
 * Handles the data-collection route by building a DeviceInfo for this Android device and sending
 * it through UserRepository.updateDeviceInfoMethod on a GlobalScope coroutine. The device token
 * comes from PersistData and the app version from AppContext. The country and language come from
 * LocaleManager and AppViewModel, and the OS version from SystemUtil. The advertising id and
 * appsFlyerId come from the request. The repository result is only logged, by status.
 */
package com.zaldanor.base.routers

import com.zaldanor.android.core.app.AppContext
import com.zaldanor.android.core.route.RouteHandler
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.android.core.route.agreement.IsCookieControlEnabledRequest
import com.zaldanor.android.core.route.analysis.DataCollectMessageRequest
import com.zaldanor.android.core.route.analysis.UrlTracking
import com.zaldanor.android.core.utils.data.PersistData
import com.zaldanor.base.repository.UserRepository
import com.zaldanor.base.utils.LocaleManager
import com.zaldanor.base.utils.SystemUtil
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.component.generatedAPI.kotlinAPI.enums.DeviceType
import com.zaldanor.component.generatedAPI.kotlinAPI.user.AndroidDeviceData
import com.zaldanor.component.generatedAPI.kotlinAPI.user.DeviceDetailInfo
import com.zaldanor.component.generatedAPI.kotlinAPI.user.DeviceInfo
import com.zaldanor.network.model.Status
import com.zaldanor.utils.stability.LogUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Locale

class DataCollectMessageHandler : RouteHandler<Boolean> {

    override fun getUrl(): String {
        return UrlTracking.URL_DATA_COLLECT_MESSAGE
    }

    /**
     * Returns as soon as the coroutine is launched, so the update and its logging finish later,
     * outside any lifecycle scope.
     */
    override fun post(request: RouteRequest<Boolean>) {
        // Requests of any other type are ignored without logging.
        if (request is DataCollectMessageRequest) {
            GlobalScope.launch {
                val deviceInfo = DeviceInfo()
                deviceInfo.deviceType = DeviceType.ANDROID
                deviceInfo.deviceToken = PersistData.getDeviceId()
                // The detail object must be created here, since every later assignment uses a safe
                // call and would be skipped silently on null.
                deviceInfo.deviceDetailInfo = DeviceDetailInfo()
                // The AppsFlyer id is only sent unless cookie control is explicitly disabled
                deviceInfo.deviceDetailInfo?.appsFlyerId =
                    if (IsCookieControlEnabledRequest().toResult() != false) {
                        // A null cookie-control result also passes the check, so the id is sent; a
                        // null id becomes an empty string.
                        request.appsFlyerId ?: ""
                    } else {
                        ""
                    }
                deviceInfo.deviceDetailInfo?.appVersion = AppContext.getVersionName()
                deviceInfo.deviceDetailInfo?.countryCode =
                    LocaleManager.getInstance().country.uppercase(Locale.getDefault())
                deviceInfo.deviceDetailInfo?.language = AppViewModel.getInstance().languageString
                deviceInfo.deviceDetailInfo?.deviceOs = SystemUtil.getSystemVersion()
                deviceInfo.deviceDetailInfo?.androidDeviceData = AndroidDeviceData()
                // androidDeviceData is created on the line above for the same safe-call reason; a
                // null advertising id is sent as an empty string.
                deviceInfo.deviceDetailInfo?.androidDeviceData?.gaid = request.advertisingId ?: ""
                LogUtils.d("deviceInfo ---> ${deviceInfo.deviceToken}")

                // Only SUCCESS and ERROR are logged; any other status is ignored.
                UserRepository.getInstance().updateDeviceInfoMethod(deviceInfo).apply {
                    when (this.status) {
                        Status.SUCCESS -> LogUtils.d(TAG, "updateAdId complete.")
                        Status.ERROR -> LogUtils.e(
                            TAG,
                            "updateAdId error. msg: ${exception?.message}"
                        )
                        else -> {}
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "DataCollectMessageHandler"
    }
}

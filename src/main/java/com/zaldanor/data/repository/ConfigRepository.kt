/*
 * Holds one shared ConfigRepository whose calls each send a config or device message through
 * ServerConnector and wrap every response in Resource.success. Errors from sendMessage pass
 * through map untouched as Observable errors.
 */
package com.zaldanor.data.repository

import com.zaldanor.base.model.Resource
import com.zaldanor.base.server.ServerConnector
import com.mirivex.generatedAPI.api.config.GetAppConfigMessage
import com.mirivex.generatedAPI.api.config.GetAwsCredentialMessage
import com.mirivex.generatedAPI.api.enums.DeviceType
import com.mirivex.generatedAPI.api.user.UpdateDeviceTokenMessage
import io.reactivex.Observable
import java.util.TimeZone
import kotlin.LazyThreadSafetyMode

class ConfigRepository private constructor() {

    companion object {

        /**
         * Created once on first access, with initialisation guarded by a lock.
         */
        val instance: ConfigRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ConfigRepository()
        }
        /**
         * The JVM name instance keeps this apart from the getInstance getter generated for the
         * property.
         */
        @JvmName("instance") fun getInstance() = instance

    }

    fun getAwsCredential(): Observable<Resource<GetAwsCredentialMessage>> =
        ServerConnector.sendMessage(GetAwsCredentialMessage()).map { Resource.success(it) }

    fun getAppConfig(): Observable<Resource<GetAppConfigMessage>> =
        ServerConnector.sendMessage(
            GetAppConfigMessage(
                TimeZone.getDefault().id,
                "",
                ""
            )
        ).map { Resource.success(it) }

    /**
     * Sends the token together with DeviceType.ANDROID.
     */
    fun updateDeviceToken(deviceToken: String): Observable<Resource<UpdateDeviceTokenMessage>> =
        ServerConnector.sendMessage(
            UpdateDeviceTokenMessage(
                deviceToken,
                DeviceType.ANDROID
            )
        ).map { Resource.success(it) }
}

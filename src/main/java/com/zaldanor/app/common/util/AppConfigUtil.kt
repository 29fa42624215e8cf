/*
 * Fetches the app config from the server and reports the device's advertising ID alongside the
 * AppsFlyer UID. The advertising ID lookup runs in a coroutine in parallel with the config
 * request. Both paths meet under a lock on this object, so the ID update is sent only once both
 * the config reply and the ID are available.
 */
package com.zaldanor.app.common.util

import com.appsflyer.AppsFlyerLib
import com.zaldanor.app.ext.mapSubscribe
import com.zaldanor.base.server.ServerConnector
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.utils.UtilsApp
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.mirivex.generatedAPI.api.config.GetAppConfigMessage
import com.mirivex.generatedAPI.api.config.UpdateAdvertisingIdMessage
import io.reactivex.disposables.Disposable
import java.util.TimeZone
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AppConfigUtil {
    /**
     * Cached for the process lifetime; once set, later getAppConfig calls skip the lookup and send
     * the update straight from the config reply.
     */
    private var advertisingId: String? = null

    fun getAppConfig(vm: BaseViewModel): Disposable {
        // Shared by both callbacks so whichever of the config reply and the ID lookup finishes
        // second sends the ID update; each reads and writes under the lock, so exactly one does.
        var isAppConfigured = false

        // Carries the default time zone ID, for example "Europe/Berlin", with the other two fields
        // left empty.
        val message = GetAppConfigMessage(TimeZone.getDefault().id, "", "")
        if (advertisingId == null) {
            // fetch advertising ID
            GlobalScope.launch {
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(UtilsApp.getApp())
                synchronized(AppConfigUtil) {
                    advertisingId = advertisingIdInfo.id
                    if (isAppConfigured) {
                        updateAdvertisingIdInternal(vm)
                    }
                }
            }
        }

        // The returned Disposable tracks only the config request; disposing it does not cancel the
        // advertising ID coroutine.
        return vm.mapSubscribe(
            GetAppConfigMessage::class.java,
            ServerConnector.sendMessage(message),
            {
                synchronized(AppConfigUtil) {
                    isAppConfigured = true
                    // Runs even if the ID lookup has not finished; the helper then returns early
                    // and the coroutine sends the update later.
                    updateAdvertisingIdInternal(vm)
                }
            }
        )
    }

    private fun updateAdvertisingIdInternal(vm: BaseViewModel){
        // Null means the lookup has not completed, so nothing is sent.
        val advertisingId = advertisingId?: return
        vm.mapSubscribe(
            UpdateAdvertisingIdMessage::class.java,
            ServerConnector.sendMessage(UpdateAdvertisingIdMessage(
                AppsFlyerLib.getInstance().getAppsFlyerUID(UtilsApp.getApp()),
                advertisingId))
        )
    }
}

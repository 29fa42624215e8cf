/*
 * Reads the active network from ConnectivityManager and reports its kind or whether it is Wi-Fi.
 */
package com.zaldanor.utils.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.zaldanor.utils.UtilsApp

object NetworkUtils {
    @Suppress("DEPRECATION")
    private fun activeNetwork(): NetworkInfo? =
        (UtilsApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.takeIf { it.isConnected }

    /**
     * The connected network's kind as a word for event names: "Wifi", "Mobile", "Other" or
     * "None".
     */
    @Suppress("DEPRECATION")
    fun getNetworkType(): String = when (activeNetwork()?.type) {
        null -> "None"
        ConnectivityManager.TYPE_WIFI -> "Wifi"
        ConnectivityManager.TYPE_MOBILE -> "Mobile"
        else -> "Other"
    }

    /**
     * False both with no network and with a connected non-Wi-Fi one.
     */
    @Suppress("DEPRECATION")
    fun isWifiConnected(): Boolean = activeNetwork()?.type == ConnectivityManager.TYPE_WIFI
}

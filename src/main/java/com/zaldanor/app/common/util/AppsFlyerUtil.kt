/*
 * Starts AppsFlyer install tracking and mirrors the install attribution it reports into Firebase
 * Analytics user properties. init registers a conversion listener and then starts tracking. When
 * install conversion data arrives, the listener fills the object's fields and pushes them to
 * Firebase. The other callbacks only log.
 */
package com.zaldanor.app.common.util

import android.app.Application
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.zaldanor.utils.data.TimeUtils
import com.zaldanor.utils.stability.LogUtils
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Date

object AppsFlyerUtil {
    private const val TAG = "AppsFlyerUtil"
    private const val DEV_KEY = "YOUR_APPSFLYER_DEV_KEY"

    /**
     * Set on the first conversion data callback but not read anywhere in this object.
     */
    private var dataLoaded:Boolean = false
    /**
     * These defaults describe an organic install and stay in place unless the callback reports
     * "Non-organic".
     */
    private var isOrganic:Boolean = true
    private var mediaSource:String? = "Organic"
    private var campaign:String? = null
    private var costCentsUsd:Int = 0
    private var installTime:Date? = null

    fun init(app: Application) {
        LogUtils.d(TAG, "init")
        AppsFlyerLib.getInstance().init(DEV_KEY, object : AppsFlyerConversionListener {
            // The fields are overwritten only for non-organic installs, so an organic result keeps
            // mediaSource as "Organic" and leaves the others unset.
            override fun onInstallConversionDataLoaded(conversionData: MutableMap<String, String>) {
                dataLoaded = true
                LogUtils.d(TAG, "onInstallConversionDataLoaded.. " + conversionData)
                val afStatus = conversionData.get("af_status")
                if (afStatus == "Non-organic") {
                    isOrganic = false
                    mediaSource = conversionData.get("media_source")
                    campaign = conversionData.get("campaign");
                    // A missing value becomes 0, which updateFirebaseUserProperties treats as "no
                    // cost".
                    costCentsUsd = conversionData.get("cost_cents_usd")?.toInt()?:0
                    val sInstallTime = conversionData.get("install_time")
                    if (sInstallTime != null) {
                        installTime = TimeUtils.toDate(sInstallTime)
                    }
                }
                // Runs for organic installs too, so Firebase receives media_source "Organic".
                updateFirebaseUserProperties(app)
                updateUserConversion()

            }

            override fun onInstallConversionFailure(errorMessage: String?) {
                LogUtils.d(TAG, "onInstallConversionFailure: " + errorMessage)
            }

            override fun onAppOpenAttribution(conversionData: MutableMap<String, String>?) {
                LogUtils.d(TAG, "onAppOpenAttribution: " + conversionData)
            }

            override fun onAttributionFailure(errorMessage: String?) {
                LogUtils.d(TAG, "onAttributionFailure: " + errorMessage)
            }

        }, app)
        AppsFlyerLib.getInstance().startTracking(app)
    }

    /**
     * Each property is set only when it has a value; null fields and a cost of 0 or below are left
     * out rather than cleared.
     */
    private fun updateFirebaseUserProperties(app: Application) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(app)
        mediaSource?.let {
            firebaseAnalytics.setUserProperty("media_source", it)
        }
        campaign?.let {
            firebaseAnalytics.setUserProperty("campaign", it)
        }
        if (costCentsUsd > 0) {
            firebaseAnalytics.setUserProperty("cost_cents_USD", costCentsUsd.toString())
        }
        installTime?.let {
            firebaseAnalytics.setUserProperty("install_time", TimeUtils.toString(it))
        }
    }

    private fun updateUserConversion() {
    }
}

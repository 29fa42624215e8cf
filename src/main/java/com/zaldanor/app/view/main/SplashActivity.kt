/*
 * Keeps the privacy-consent state in PersistData and launches MainActivity, both through companion
 * functions that other screens such as PrivacyUpdateFragment call. The activity itself only sets
 * its layout.
 */
package com.zaldanor.app.view.main

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.zaldanor.app.R
import com.zaldanor.app.common.BaseActivity
import com.zaldanor.app.databinding.ActivitySplashBinding
import com.zaldanor.base.storage.PersistData

class SplashActivity : BaseActivity<ActivitySplashBinding>() {
    companion object {
        /**
         * Writes three keys in one call, and a null version is replaced by minPrivacyVersion so
         * the stored version is never null.
         */
        fun update(agree: Boolean, enableSplashPolicyDialog: Boolean, policyVersion: Int?) {
            PersistData.set("key_has_agreed_privacy_policy", agree)
            PersistData.set("key_has_enable_privacy_policy_popup", enableSplashPolicyDialog)
            PersistData.set("key_privacy_policy_version", policyVersion ?: minPrivacyVersion)
        }

        fun getPolicyVersion(): Int {
            // Before any version has been stored, this returns minPrivacyVersion, which is
            // 20200924.
            return PersistData.get("key_privacy_policy_version", minPrivacyVersion)
        }

        fun startMainActivity(context: Context?) {
            // The clicked flag is saved even when context is null and no activity is started.
            PersistData.set("key_has_clicked_splash_agree", true)
            context?.startActivity(
                Intent(
                    context,
                    MainActivity::class.java
                )
            )
        }

        const val minPrivacyVersion = 20200924
    }

    override fun doCreateView(savedInstanceState: Bundle?) {
    }

    override fun getLayoutResId(): Int = R.layout.activity_splash
}

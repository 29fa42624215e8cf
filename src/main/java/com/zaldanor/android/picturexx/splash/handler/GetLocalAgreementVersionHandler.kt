/*
 * Route handler that returns the privacy-policy version the user has agreed to. It reads the
 * version from the loaded client config, or from PersistData while that config is absent. Before
 * the user agrees, it returns null.
 */
package com.zaldanor.android.picturexx.splash.handler

import com.zaldanor.android.core.route.RouteHandler
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.android.core.route.agreement.UrlAgreement
import com.zaldanor.android.core.utils.data.PersistData
import com.zaldanor.android.picturexx.splash.SplashActivity
import com.zaldanor.base.viewmodel.AppViewModel

class GetLocalAgreementVersionHandler : RouteHandler<Int> {

    override val url: String
        get() = UrlAgreement.URL_GET_LOCAL_AGREEMENT_VERSION

    override fun execute(request: RouteRequest<Int>): Int? {
        // hasAgreed is compared with true, so a null value counts as not agreed.
        if (SplashActivity.PolicyUtils.hasAgreed == true) {
            // The persisted value is used only while clientConfig is still null. If both the
            // config and the persisted value are missing, the else branch runs and yields null.
            return if (AppViewModel.getInstance().clientConfig == null && PersistData.getCompat(
                    "key_privacy_policy_version"
                ) != null
            ) {
                PersistData.getCompat("key_privacy_policy_version") as Int?
            } else {
                AppViewModel.getInstance().clientConfig?.legalConfig?.privacyPolicyVersion
            }
        } else {
            return null
        }

    }


}

/*
 * Runs the startup sequence: a guest login, then an app-config fetch, then a route chosen from
 * install state, stored privacy-agreement flags and policy versions. doCreateView attaches
 * observers for both responses before it starts the login. A successful login leads straight to
 * getAppConfig, while a failed one reaches it only through the retry button. The config result
 * either navigates to the policy or privacy-update screens, or records state in SplashActivity and
 * starts the main activity. Failures go through handlerError, which shows a retry view, restarts
 * the app, shows a dialog or toast, or logs to Crashlytics.
 */
package com.zaldanor.app.view.main

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer

import com.crashlytics.android.Crashlytics
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.common.util.s3.S3Util
import com.zaldanor.app.databinding.FragmentSplashBinding
import com.zaldanor.app.ext.finish
import com.zaldanor.app.ext.navigate
import com.zaldanor.app.vm.main.MainViewModel
import com.zaldanor.base.exception.NetworkException
import com.zaldanor.base.model.Resource
import com.zaldanor.base.storage.PersistData
import com.zaldanor.base.utils.PackageInfoUtils
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.utils.UtilsApp
import com.zaldanor.utils.app.IntentUtils
import com.zaldanor.utils.app.ResUtils
import com.zaldanor.utils.ui.ToastUtils
import com.mirivex.generatedAPI.api.ErrorCodes
import com.mirivex.generatedAPI.api.config.GetAppConfigMessage
import com.mirivex.generatedAPI.api.user.LoginAsGuestMessage

import io.reactivex.functions.Action

class SplashFragment : BaseFragment<FragmentSplashBinding>() {
    /**
     * Null when the persisted value is missing or not a Boolean, because the safe cast yields
     * null; the config handler treats null as a first install and calls jump(true).
     */
    var hasClicked: Boolean? = null
    lateinit var vm: MainViewModel
    override fun getLayoutResId(): Int = R.layout.fragment_splash

    override fun doCreateView(savedInstanceState: Bundle?) {
        logEvent("Splash")
        vm = getViewModel(MainViewModel::class.java)
        initView()
        initListener()
        addSubscriptions()
        // Read before the login request starts, so the config branch always sees a value loaded in
        // this creation.
        hasClicked = PersistData.get("key_has_clicked_splash_agree") as? Boolean
        // Starting the login only after addSubscriptions means the observers are already attached
        // when its results are posted.
        vm.loginAsGuest()
    }

    private fun initView() {
        // Gives the hidden error/retry view an opaque white background so it covers the splash
        // when setErrorView shows it.
        requireView().findViewById<View>(R.id.ic_empty).setBackgroundColor(ResUtils.getColor(R.color.White))
    }

    private fun addSubscriptions() {
        vm.getObservable(LoginAsGuestMessage::class.java).observe(this, object : Observer<Resource<LoginAsGuestMessage>> {
            override fun onChanged(resource: Resource<LoginAsGuestMessage>) {
                ResponseUtil.handleResult(resource, object : DefaultResponseHandler<LoginAsGuestMessage?>() {
                    override fun success(data: LoginAsGuestMessage?) {
                        // The session is stored and AWS credentials refreshed before the config
                        // request, so that request runs under the new guest session.
                        AppViewModel.getInstance().updateSession(resource.data?.user, resource.data?.userSession)
                        S3Util.getInstance().updateAwsCredentials()
                        vm.getAppConfig()
                    }

                    override fun error(e: Throwable?) {
                        // On a login failure the retry action requests the config instead of
                        // repeating the login.
                        handlerError(e, object : Action {
                            override fun run() {
                                vm.getAppConfig()
                            }
                        })
                    }
                })
            }

        })
        vm.getObservable(GetAppConfigMessage::class.java)
            .observe(this, object : Observer<Resource<GetAppConfigMessage>> {
                override fun onChanged(resource: Resource<GetAppConfigMessage>) {
                    ResponseUtil.handleResult(resource, object : DefaultResponseHandler<GetAppConfigMessage?>() {
                        override fun success(data: GetAppConfigMessage?) {
                            if (data != null) {
                                AppViewModel.getInstance().setAppConfig(data)
                                // With no attached context the first-install check is skipped and
                                // control falls through to the hasClicked branch.
                                if (context != null) {
                                    // Not a first install: go straight on
                                    if (!PackageInfoUtils.isFirstInstall(requireContext())) {
                                        jump(false)
                                        return
                                    }
                                }
                                // A null hasClicked means a first install, which never gets the policy update
                                if (hasClicked != null) {
                                    val storedVersion = SplashActivity.getPolicyVersion()
                                    // A config without a policy version is treated as
                                    // minPrivacyVersion, so a stored version at the minimum never
                                    // triggers an update.
                                    val serverVersion = data.privacyPolicyVersion ?: SplashActivity.minPrivacyVersion
                                    // Defaults are agreed = true and clicked = false, so an empty
                                    // store lands in the third branch and calls jump(false).
                                    var hideLicense: Boolean =
                                        PersistData.get("key_has_agreed_privacy_policy", true)
                                    var hideSplash: Boolean =
                                        PersistData.get("key_has_clicked_splash_agree", false)
                                    // Example: stored 2, server 3 goes to the update screen. With
                                    // equal versions, agreed false and clicked true also go there.
                                    // Agreed true and clicked false calls jump(false), which
                                    // re-checks the version. Both true or both false start the
                                    // main activity directly.
                                    if (storedVersion < serverVersion) {
                                        navigate(R.id.action_splash_to_privacy_update)
                                    } else if (!hideLicense && hideSplash) {
                                        navigate(R.id.action_splash_to_privacy_update)
                                    } else if (hideLicense && !hideSplash) {
                                        jump(false)
                                    } else {
                                        SplashActivity.update(
                                            true,
                                            AppViewModel.getInstance().appConfig?.isEnablePrivacyPolicyPopup?: true,
                                            AppViewModel.getInstance().appConfig?.privacyPolicyVersion
                                        )
                                        SplashActivity.startMainActivity(context)
                                        finish()
                                    }
                                } else {
                                    // Only a missing hasClicked reaches jump(true), the one path
                                    // that can show the first-time policy screen.
                                    jump(true)
                                }
                            } else {
                                // No navigation happens on a null payload, so the splash stays on
                                // screen with only a toast.
                                ToastUtils.showShort(R.string.error_internal_error)
                            }
                        }

                        override fun error(e: Throwable?) {
                            handlerError(e, object : Action {
                                override fun run() {
                                    vm.getAppConfig()
                                }
                            })
                        }
                    })
                }
            })
    }

    /**
     * Each call replaces the button's listener, so only the latest action runs; the button runs it
     * first and then hides the error view.
     */
    private fun setErrorView(action: Action) {
        requireView().findViewById<View>(R.id.ic_empty).setVisibility(View.VISIBLE)
        requireView().findViewById<View>(R.id.ic_empty).findViewById<Button>(R.id.btn)
            .setOnClickListener {
                action.run()
                requireView().findViewById<View>(R.id.ic_empty).setVisibility(View.GONE)
            }
    }

    /**
     * Only connect failures and bad responses offer a retry. Non-network errors and unlisted codes
     * are just logged, leaving the splash with no way forward.
     */
    internal fun handlerError(e: Throwable?, action: Action) {
        if (e is NetworkException) {
            when (ErrorCodes.parse(e.code)) {
                ErrorCodes.ERROR_CONNECT_FAIL ->                         // network connection failed
                    setErrorView(action)
                ErrorCodes.ERROR_BAD_RESPONSE ->                         // server interface error
                    // show the error page
                    setErrorView(action)
                // Clears the session and relaunches the launch activity from the application
                // context with CLEAR_TOP, restarting the flow from a clean state.
                ErrorCodes.ERROR_AUTH_FAIL -> {                         // the login session expired, so the user must sign in again
                    AppViewModel.getInstance().clearSession()
                    val app: Application = UtilsApp.getApp()
                    val launchAppIntent = IntentUtils.getLaunchAppIntent(app.packageName)
                    launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    app.startActivity(launchAppIntent)
                }
                // The dialog only dismisses itself and offers no retry.
                ErrorCodes.ERROR_MAINTENANCE_MODE_ERROR ->                         // the app service is under maintenance, try again later
                    AlertDialog.Builder(requireContext())
                        .setMessage(e.errorMessage)
                        .setPositiveButton(R.string.text_confirm, DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                        })
                        .create()
                        .show()
                ErrorCodes.ERROR_DELETED,
                ErrorCodes.ERROR_NOT_PERMITTED_COMMENT -> // show the error message without a dialog
                    ToastUtils.showShort(e.errorMessage)
                else -> Crashlytics.logException(e)
            }
        } else {
            Crashlytics.logException(e)
        }
    }

    /**
     * firstTime comes only from the null-hasClicked path. All other callers pass false, which
     * skips the popup check.
     */
    internal fun jump(firstTime: Boolean = true) {
        if (firstTime) {
            var hasShowAgreePop: Boolean =
                PersistData.get("key_has_enable_privacy_policy_popup", false)
            // The policy screen appears only if it has not been recorded as shown and the config
            // explicitly enables it; a missing config counts as disabled.
            if (!hasShowAgreePop && (AppViewModel.getInstance().getAppConfig()
                    ?.isEnablePrivacyPolicyPopup == true)
            ) {
                navigate(R.id.action_splash_to_policy)
                return
            }
        }
        // Example: stored 3 and config 3 are equal, so the main activity starts. Stored 3 and
        // config 4 leads to the update screen. A missing key counts as minPrivacyVersion.
        var localVersion: Int =
            PersistData.get(
                "key_privacy_policy_version",
                SplashActivity.minPrivacyVersion
            )

        if (localVersion < (AppViewModel.getInstance().appConfig?.privacyPolicyVersion
                ?: SplashActivity.minPrivacyVersion)
        ) {
            navigate(R.id.action_splash_to_privacy_update)
        } else {
            // A missing popup flag is passed as true and the config's policy version is passed as
            // is; the main activity then starts and this screen finishes.
            SplashActivity.update(
                true,
                AppViewModel.getInstance().appConfig?.isEnablePrivacyPolicyPopup?: true,
                AppViewModel.getInstance().appConfig?.privacyPolicyVersion
            )
            SplashActivity.startMainActivity(context)
            finish()
        }
    }

    private fun initListener() {

    }
}

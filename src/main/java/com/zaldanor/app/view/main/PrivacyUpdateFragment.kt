/*
 * Shows the updated privacy policy in a web view whose URL comes from the shared app config, and
 * holds the user on this screen until they pick agree or disagree. Back presses are swallowed.
 * Disagree only shows an apology dialog and saves nothing. Agree saves consent through
 * SplashActivity.update, starts MainActivity through SplashActivity.startMainActivity and then
 * calls finish, in that order.
 */
package com.zaldanor.app.view.main

import android.app.AlertDialog
import android.os.Bundle
import android.widget.TextView

import androidx.activity.OnBackPressedCallback

import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.databinding.FragmentPrivacyUpdateBinding
import com.zaldanor.app.ext.finish
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.base.widget.FixedWebView
import com.zaldanor.utils.app.ResUtils

class PrivacyUpdateFragment : BaseFragment<FragmentPrivacyUpdateBinding>() {

    override fun doCreateView(savedInstanceState: Bundle?) {
        logEvent("Splash_Privacy_Update")
        // If appConfig or its privacyPolicyUrl is null, no page is loaded and the rest of the
        // setup still runs.
        AppViewModel.getInstance().appConfig?.privacyPolicyUrl?.let {
            requireView().findViewById<FixedWebView>(R.id.vm)?.loadUrl(it)
        }

        initToolbar()
        initListener()
    }

    private fun initToolbar() {
        binding.naviBar.toolbar.setTitle(R.string.privacy_policy_text_title)
    }

    private fun initListener() {
        // The callback is enabled and tied to this fragment's lifecycle, so back presses are
        // consumed while the fragment is active and the user cannot leave without choosing.
        activity?.onBackPressedDispatcher
            ?.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        // do nothing
                    }
                }
            )

        requireView().findViewById<TextView>(R.id.tv_disagree)?.setSingleClickListener {
            logEvent("Splash_Privacy_Update_Disagree")
            // Disagreeing persists nothing, so the screen stays up after the dialog is dismissed.
            val dialog = AlertDialog.Builder(requireActivity())
                .setMessage(ResUtils.getString(R.string.privacy_policy_text_sorry))
                .setPositiveButton(R.string.text_ok) { dialogInterface, _ -> dialogInterface.dismiss() }
                .create()
            dialog.show()
        }

        requireView().findViewById<TextView>(R.id.tv_agree)?.setSingleClickListener {
            logEvent("Splash_Privacy_Update_Agree")
            // When the config is missing, the popup flag defaults to true.
            val enablePrivacyPolicyPopup =
                AppViewModel.getInstance().appConfig?.isEnablePrivacyPolicyPopup ?: true

            // A null policy version is accepted here because update stores minPrivacyVersion in
            // its place.
            SplashActivity.update(
                true,
                enablePrivacyPolicyPopup,
                AppViewModel.getInstance().appConfig?.privacyPolicyVersion
            )
            SplashActivity.startMainActivity(context)
            finish()
        }
    }

    override fun getLayoutResId() = R.layout.fragment_privacy_update
}

/*
 * Builds the settings menu. Creation logs a screen event, sets up the toolbar, ties the VIP
 * support row's visibility to user data, and wires every row. Most rows log a named event and then
 * navigate, start an activity or show a dialog. Destroying the fragment logs a close event.
 */
package com.zaldanor.app.view.setting

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.util.DialogUtil
import com.zaldanor.app.databinding.FragmentSettingBinding
import com.zaldanor.app.ext.navigate
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.view.account.AccountActivity
import com.zaldanor.base.viewmodel.AppViewModel

class SettingFragment : BaseFragment<FragmentSettingBinding>() {

    override fun getLayoutResId(): Int = R.layout.fragment_setting


    override fun doCreateView(savedInstanceState: Bundle?) {
        logEvent("Settings")
        initToolbar()
        initView()
        initClickEvents()
    }

    private fun initToolbar() {
        binding.naviBar.toolbar.setTitle(R.string.setting_text_title)
        binding.naviBar.toolbar.setNavigationIcon(R.drawable.arrow_back_24)
        // The back arrow finishes the host activity rather than navigating back within it.
        binding.naviBar.toolbar.setNavigationOnClickListener {
            activity?.finish()
        }
    }

    private fun initView() {
        // Visibility is recomputed on each user emission through AppViewModel.isVip() rather than
        // from the emitted value. viewLifecycleOwner ends the observation when the view is
        // destroyed.
        AppViewModel.instance.user.observe(viewLifecycleOwner, Observer {
            val isVip = AppViewModel.isVip()
            binding.vipSupportItem.visibility = if (isVip) View.VISIBLE else View.GONE
        })
    }

    private fun initClickEvents() {
        binding.vipSupportItem.setOnClickListener {
            logEvent("Settings_VipSupport")
            navigate(R.id.vip_support_fragment)
        }

        // Account, map auth and rate use setSingleClickListener with 600L, unlike the plain
        // listeners on the other rows.
        binding.accountItem.setSingleClickListener(600L) {
            logEvent("Settings_Account")
            AccountActivity.start(context)
        }

        binding.feedbackItem.setOnClickListener {
            logEvent("Settings_Feedback")
            navigate(R.id.feedback_fragment)
        }

        binding.aboutItem.setOnClickListener {
            logEvent("Settings_About")
            navigate(R.id.about_fragment)
        }

        binding.mapAuthItem.setSingleClickListener(600L) {
            logEvent("Settings_MapAuth")
            DialogUtil.showMapAuthDialog(context)
        }

        // hasExplore is checked once at setup and not observed, so the row keeps whatever
        // visibility it had then.
        if (!AppViewModel.hasExplore) {
            binding.mapAuthItem.visibility = View.GONE
        }

        binding.profileItem.setOnClickListener {
            logEvent("Settings_Profile")
            navigate(R.id.profile_fragment)
        }
        // The language row is handled by LanguageClickListener bound to this fragment, and no
        // event is logged here.
        binding.setLanguage.setOnClickListener(LanguageClickListener(this))

        binding.privacyItem.setOnClickListener {
            logEvent("Settings_Privacy")
            navigate(R.id.privacy_fragment)
        }

        binding.termItem.setOnClickListener {
            logEvent("Settings_Terms")
            val args = Bundle()
            // If appConfig is null, a null URL is stored under this key.
            args.putString("__extra_key_url", AppViewModel.instance.appConfig?.agreementUrl)
            args.putString("__extra_key_title", getString(R.string.text_terms_of_use))
            navigate(R.id.term_service_fragment, args)
        }

        binding.rateItem.setSingleClickListener(600L) {
            logEvent("Settings_Rate")
            // The dialog receives the activity, which may be null, and a listener tied to this
            // fragment.
            DialogUtil.showRateStarDialog(activity, RateStarClickListener(this))
        }

    }

    override fun onDestroy() {
        // The close event is logged before the base teardown runs.
        logEvent("Settings_Close")
        super.onDestroy()
    }
}

/*
 * Shows the consent screen during splash: a prompt whose terms and privacy keywords become
 * tappable links, and a continue button. Back presses are blocked, so the only way on is continue.
 * Continue passes the acceptance, the popup flag and the policy version to SplashActivity.update,
 * starts the main activity, then finishes this screen.
 */
package com.zaldanor.app.view.main

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.databinding.FragmentPolicyBinding
import com.zaldanor.app.ext.finish
import com.zaldanor.app.ext.navigate
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.base.fragment.FragmentHelper
import com.zaldanor.base.fragment.WebviewFragment
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.utils.app.ResUtils

class PolicyFragment : BaseFragment<FragmentPolicyBinding>() {
    override fun getLayoutResId(): Int = R.layout.fragment_policy

    override fun doCreateView(savedInstanceState: Bundle?) {
        logEvent("Splash_Policy")
        initView()
        initListener()
    }

    private fun initView() {
        setPolicyLinks()
        // Tied to this fragment's lifecycle, so the blocking callback is removed when the fragment
        // is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            // Swallow back presses on this screen
            override fun handleOnBackPressed() {
            }
        })
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_continue).setSingleClickListener{
            logEvent("Splash_Policy_Continue")
            // When the config is missing, the popup flag defaults to true and the version is null.
            SplashActivity.update(true, AppViewModel.getInstance().appConfig?.isEnablePrivacyPolicyPopup ?: true, AppViewModel.getInstance().appConfig?.privacyPolicyVersion)
            SplashActivity.startMainActivity(context)
            finish()
        }
    }

    private fun setPolicyLinks() {
        val builder = SpannableStringBuilder(ResUtils.getString(R.string.text_splash_tapping_to_continue))
        val termsText = ResUtils.getString(R.string.text_splash_keyword_terms_of_use)
        val privacyText = ResUtils.getString(R.string.text_splash_keyword_privacy_policy)

        // indexOf finds only the first match. If a translation lacks the keyword, it returns -1
        // and the text stays plain with no link.
        val termsStartIndex = builder.indexOf(termsText)
        if (termsStartIndex != -1) {
            val termsSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    logEvent("Splash_Policy_terms_of_use")
                    // Opens the web page only while the fragment has a context; the URL may be
                    // null when the config is missing.
                    context?.let {
                        FragmentHelper.Builder(WebviewFragment::class.java).apply {
                            put("__extra_key_url", AppViewModel.getInstance().appConfig?.agreementUrl)
                            put("__extra_key_title", ResUtils.getString(R.string.setting_terms_of_use))
                            launch(it)
                        }
                    }
                }
            }
            // The span covers [start, start + length), and the exclusive flags stop it from
            // spreading to text inserted at its edges.
            builder.setSpan(termsSpan, termsStartIndex, termsStartIndex + termsText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Recolours the link range in DarkGrey and turns off underlining for it.
            builder.setSpan(object : ForegroundColorSpan(ResUtils.getColor(R.color.DarkGrey)) {
                override fun updateDrawState(textPaint: TextPaint) {
                    super.updateDrawState(textPaint)
                    textPaint.isUnderlineText = false
                }
            }, termsStartIndex, termsStartIndex + termsText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        val privacyStartIndex = builder.indexOf(privacyText)
        if (privacyStartIndex != -1) {
            val privacySpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    logEvent("Splash_policy_privacy_policy")
                    // Opens the privacy page with the delete-account entry hidden.
                    navigate(R.id.action_policy_to_privacy_policy, bundleOf("extra_show_delete_account_entry" to false))
                }
            }
            builder.setSpan(privacySpan, privacyStartIndex, privacyStartIndex + privacyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(object : ForegroundColorSpan(ResUtils.getColor(R.color.DarkGrey)) {
                override fun updateDrawState(textPaint: TextPaint) {
                    super.updateDrawState(textPaint)
                    textPaint.isUnderlineText = false
                }
            }, privacyStartIndex, privacyStartIndex + privacyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        findViewById<TextView>(R.id.tv_splash_tap_to_continue).text = builder
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        findViewById<TextView>(R.id.tv_splash_tap_to_continue).movementMethod = LinkMovementMethod.getInstance()
    }
}

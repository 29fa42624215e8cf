/*
 * Shows the privacy policy in a web view and lets the user switch between agreeing and
 * disagreeing, storing the choice and restyling the screen to match. doCreateView reads one
 * argument and then sets up the toolbar, the web view and the listeners, in that order. setAgree
 * is the one place that writes the isAgree flag, the stored preference and every control it
 * toggles. While the user disagrees, the toolbar back arrow and menu group 0 are hidden and the
 * system back press is ignored.
 */
package com.zaldanor.app.view.setting

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.databinding.FragmentPrivacyBinding
import com.zaldanor.app.ext.navigate
import com.zaldanor.app.ext.navigateUp
import com.zaldanor.base.storage.PersistData
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.base.widget.FixedWebView

class PrivacyFragment : BaseFragment<FragmentPrivacyBinding>() {

    override fun getLayoutResId() = R.layout.fragment_privacy

    /**
     * Stays true when there are no arguments or the extra is absent. It is read once in
     * doCreateView, before initToolbar relies on it.
     */
    private var showDeleteAccountEntry = true

    override fun doCreateView(savedInstanceState: Bundle?) {
        arguments?.let {
            showDeleteAccountEntry =
                it.getBoolean(Extra_Show_Delete_Account_Entry, true)
        }
        initToolbar()
        initView()
        initListener()
    }

    private fun initToolbar() {
        requireView().findViewById<View>(R.id.navi_bar).findViewById<Toolbar>(com.zaldanor.data.R.id.toolbar)
            .apply {
                setTitle(R.string.privacy_policy_text_title)
                if (showDeleteAccountEntry) {
                    // The menu is inflated only when the entry is shown; otherwise the
                    // setGroupVisible call in setAgree has no items to toggle.
                    inflateMenu(R.menu.data_policy_menu)
                    setOnMenuItemClickListener {
                        navigate(R.id.data_manage_fragment)
                        return@setOnMenuItemClickListener true
                    }
                }
            }
    }

    /**
     * Holds the last value passed to setAgree, and the back-press callback reads it on each press.
     */
    private var isAgree = true

    private fun initView() {
        val appConfig = AppViewModel.getInstance().getAppConfig()
        requireView().findViewById<FixedWebView>(R.id.vw).webViewClient = WebViewClient()
        appConfig?.privacyPolicyUrl?.let {
            requireView().findViewById<FixedWebView>(R.id.vw).loadUrl(it)
        }
        // Every time the view is created, the page starts in the agreed state, which also writes
        // true to the stored preference.
        setAgree(true)

    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            setAgree(true)
        }
        requireView().findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            setAgree(false)
        }
        // Back navigation is blocked while the policy is not agreed to
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // The callback stays enabled and is bound to this fragment's lifecycle, so a back
                // press while isAgree is false is consumed and nothing happens.
                override fun handleOnBackPressed() {
                    if (isAgree) {
                        navigateUp()
                    }
                }
            })

    }

    /**
     * If context is null, the `context ?: return` expressions leave this method early. By then the
     * stored flag, isAgree and some views have already changed, and the rest are left as they
     * were.
     */
    private fun setAgree(isAgree: Boolean) {
        PersistData.set("key_has_agreed_privacy_policy", isAgree)
        binding.naviBar.toolbar.menu.setGroupVisible(0, isAgree)
        this.isAgree = isAgree
        requireView().findViewById<TextView>(R.id.tv_disagree_hint).visibility =
            if (isAgree) View.GONE else View.VISIBLE
        // The button for the current choice is disabled, so tapping it again does nothing. For
        // example, with isAgree true, tv_agree is disabled and tv_disagree is enabled.
        requireView().findViewById<TextView>(R.id.tv_agree).isEnabled = !isAgree
        requireView().findViewById<TextView>(R.id.tv_agree)
            .setTextColor(if (isAgree) Color.WHITE else Color.GRAY)
        requireView().findViewById<TextView>(R.id.tv_agree).background = if (isAgree) {
            ContextCompat.getDrawable(context ?: return, R.drawable.shape_rect_solid_themeblue_r_100)
        } else {
            null
        }
        requireView().findViewById<TextView>(R.id.tv_disagree)
            .setTextColor(if (isAgree) Color.GRAY else Color.WHITE)
        requireView().findViewById<TextView>(R.id.tv_disagree).setEnabled(isAgree)
        requireView().findViewById<TextView>(R.id.tv_disagree).background = if (isAgree) {
            null
        } else {
            ContextCompat.getDrawable(context ?: return, R.drawable.shape_rect_solid_themered_r_100)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_operate).setBackgroundResource(
            if (isAgree) R.drawable.shape_rect_stroke_themeblue_r_100 else R.drawable.shape_rect_stroke_themered_r_100
        )
        requireView().findViewById<View>(R.id.navi_bar).findViewById<Toolbar>(com.zaldanor.data.R.id.toolbar)
            .apply {
                navigationIcon = if (isAgree) {
                    ContextCompat.getDrawable(
                        this@PrivacyFragment.context ?: return,
                        R.drawable.arrow_back_24
                    )
                } else {
                    null
                }
                // The listener is cleared together with the icon, so the toolbar offers no way
                // back while the user disagrees.
                setNavigationOnClickListener(
                    if (isAgree) {
                        View.OnClickListener {
                            navigateUp()
                        }
                    } else {
                        null
                    }
                )
            }
    }

    companion object {

        /**
         * Argument key read in doCreateView; passing false hides the data-management menu entry.
         */
        const val Extra_Show_Delete_Account_Entry = "extra_show_delete_account_entry"

    }
}

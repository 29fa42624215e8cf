/*
 * Runs a three-step password reset inside a ViewPager: email entry, then verification code entry,
 * then new password entry. Button handlers on each page check input locally and call
 * ResetPasswordViewModel. Observers registered in addSubscriptions receive the results. They move
 * the pager to the next page, show error dialogs or start the resend countdown. The email and
 * password are also written into the shared AccountViewModel, which prefills the email field and
 * gets the isPasswordReset flag before the screen navigates to login.
 */
package com.zaldanor.app.view.account

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.util.DialogUtil
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.databinding.FragmentResetPasswordBinding
import com.zaldanor.app.databinding.LayoutCheckEmailBinding
import com.zaldanor.app.databinding.LayoutConfirmPasswordBinding
import com.zaldanor.app.databinding.LayoutResetPasswordBinding
import com.zaldanor.app.ext.defaultObserve
import com.zaldanor.app.ext.navigate
import com.zaldanor.app.ext.navigateUp
import com.zaldanor.app.ext.observe
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.vm.account.AccountViewModel
import com.zaldanor.app.vm.account.ResetPasswordViewModel
import com.zaldanor.base.exception.NetworkException
import com.zaldanor.utils.app.ResUtils
import com.zaldanor.utils.data.RegexUtils
import com.mirivex.generatedAPI.api.ErrorCodes
import com.mirivex.generatedAPI.api.user.CheckVerifyCodeValidMessage
import com.mirivex.generatedAPI.api.user.GetVerifyCodeMessage
import com.mirivex.generatedAPI.api.user.ResetUserPasswordMessage
import com.mirivex.generatedAPI.api.user.checkEmailExistMessage

class ResetPasswordFragment : BaseFragment<FragmentResetPasswordBinding>() {

    /**
     * Obtained through getSharedViewModel; it holds the email and password that other screens
     * read, and it supplies the initial email text for page 0.
     */
    private lateinit var accountViewModel: AccountViewModel

    private lateinit var vm: ResetPasswordViewModel

    /**
     * Assigned only when the pager instantiates page 1. The timer and the email-exists observer
     * write to it, so they depend on that page having been built first.
     */
    private lateinit var checkEmailBinding: LayoutCheckEmailBinding

    /**
     * Seconds left in the resend cooldown; zero means sending is allowed. A successful code
     * request sets it to 60.
     */
    private var seconds = 0

    // Counts the resend cooldown down once per second and updates the send button.
    private val timerRunnable = object : Runnable {
        // While seconds is positive, each run decrements it and re-posts itself one second later
        // through the fragment's view. Posting stops once a run finds it at zero. Every run then
        // redraws the send button. For example, after seconds is set to 60 the first run shows the
        // resend text with " 59s", disabled and grey. Once it reaches 0 the plain text returns,
        // enabled and in the Theme colour.
        override fun run() {
            if (seconds > 0) {
                seconds--
                view?.postDelayed(this, 1000)
            }
            checkEmailBinding.tvSend.isEnabled = seconds == 0
            checkEmailBinding.tvSend.text =
                if (seconds == 0) ResUtils.getString(R.string.reset_pwd_text_resend) else ResUtils.getString(
                    R.string.reset_pwd_text_resend
                ) + " " + seconds + "s"
            // Skipped when the fragment has no context, so only the text and enabled state update
            // in that case.
            context?.run {
                checkEmailBinding.tvSend.setTextColor(
                    ContextCompat.getColor(
                        this,
                        if (seconds == 0) R.color.Theme else R.color.Grey7E8389
                    )
                )
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_reset_password

    /**
     * Subscriptions are registered before the pager creates its pages, and listeners are attached
     * last.
     */
    override fun doCreateView(savedInstanceState: Bundle?) {
        accountViewModel = getSharedViewModel(AccountViewModel::class.java)
        vm = getViewModel(ResetPasswordViewModel::class.java)
        addSubscriptions()
        initPager()
        initListener()
    }

    private fun addSubscriptions() {
        // A missing account keeps the user on page 0 with a dialog. An existing one moves to page
        // 1, requests a code and highlights the email in the hint.
        vm.observe(this, checkEmailExistMessage::class.java, { m ->
            if (!m.isExist) {
                DialogUtil.showConfirmDialog(
                    context,
                    R.string.text_no_account_found,
                    R.string.text_account_exist_content
                )
            } else {
                binding.vp.setCurrentItem(1)
                vm.requestVerifyCode()
                val email = vm.email
                val text: CharSequence = ResUtils.getString(R.string.reset_pwd_text_send_code_hint, email)
                val span = SpannableStringBuilder(text)
                val index = text.indexOf(email)
                context?.run {
                    val color = ContextCompat.getColor(this, R.color.Theme)
                    // INCLUSIVE_EXCLUSIVE lets text inserted at the start of the span take the
                    // colour, while text inserted at its end does not.
                    span.setSpan(
                        ForegroundColorSpan(color), index, index + email.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    checkEmailBinding.tvDescription.text = span
                }
            }
        }, {
            // Generic error handling always runs first. The invalid-email dialog is added only
            // when the server code parses to ERROR_INVALID_PARAMETERS.
            ResponseUtil.handleError(it)
            if (it is NetworkException && ErrorCodes.parse(it.code) == ErrorCodes.ERROR_INVALID_PARAMETERS) {
                DialogUtil.showConfirmDialog(
                    context,
                    R.string.text_invalid_email_address_title,
                    R.string.text_invalid_email_address_content
                )
            }
        })
        // Removing the pending runnable before resetting to 60 keeps a second success from leaving
        // two copies running, which would count down twice per second.
        vm.defaultObserve(this, GetVerifyCodeMessage::class.java, {
            view?.removeCallbacks(timerRunnable)
            seconds = 60
            view?.post(timerRunnable)
        })
        // A valid code advances to the password page. Any failure shows the generic error and then
        // the invalid-code dialog.
        vm.observe(this, CheckVerifyCodeValidMessage::class.java, {
            binding.vp.setCurrentItem(2)
        }, {
            ResponseUtil.handleError(it)
            DialogUtil.showConfirmDialog(
                context,
                R.string.text_invalid_verification_title, R.string.text_invalid_verification_content
            )
        })
        // The flag is set before navigating, so the login screen can read it from the shared view
        // model.
        vm.defaultObserve(this, ResetUserPasswordMessage::class.java, {
            accountViewModel.isPasswordReset = true
            navigate(R.id.action_reset_pwd_to_login)
        })
    }


    private fun initPager() {
        binding.vp.setNoScroll(true)
        binding.vp.adapter = object : PagerAdapter() {
            // instantiateItem returns the page's root view, so the view object itself serves as
            // the page key.
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun getCount(): Int {
                return 3
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            // Each page is inflated with attachToRoot true, which adds it to the container
            // directly, and destroyItem removes it. Re-instantiating page 1 replaces
            // checkEmailBinding with a new binding.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                return when (position) {
                    0 -> {
                        val resetBinding = DataBindingUtil.inflate<LayoutResetPasswordBinding>(
                            LayoutInflater.from(context),
                            R.layout.layout_reset_password, container, true
                        )
                        resetBinding.etEmail.setText(accountViewModel.email)
                        resetBinding.btContinue.setSingleClickListener(600L) {
                            val email = resetBinding.etEmail.text.toString()
                            // The email is checked against RegexUtils before any server call. An
                            // invalid address only shows a dialog.
                            if (!RegexUtils.isEmail(email)) {
                                DialogUtil.showConfirmDialog(
                                    context,
                                    R.string.text_invalid_email_address_title,
                                    R.string.text_invalid_email_address_content
                                )
                            } else {
                                // The shared email is updated before the existence check returns,
                                // so it holds the typed value even if no account is found.
                                accountViewModel.email = email
                                vm.checkEmailExists(email)
                            }
                        }
                        resetBinding.root
                    }
                    1 -> {
                        checkEmailBinding = DataBindingUtil.inflate<LayoutCheckEmailBinding>(
                            LayoutInflater.from(context),
                            R.layout.layout_check_email, container, true
                        )
                        // Manual resend. The timer keeps this button disabled while the cooldown
                        // runs.
                        checkEmailBinding.tvSend.setSingleClickListener(600L) { _ ->
                            vm.requestVerifyCode()
                        }
                        checkEmailBinding.btVerify.setSingleClickListener(600L) { _ ->
                            val code = checkEmailBinding.etCode.text.toString()
                            // Only emptiness is checked here; whether the code is correct comes
                            // back through the CheckVerifyCodeValidMessage observer.
                            if (code.isEmpty()) {
                                DialogUtil.showConfirmDialog(
                                    context,
                                    R.string.text_empty_verify_code_title,
                                    R.string.text_empty_verify_code_content
                                )
                            } else {
                                vm.checkVerifyCodeValid(code)
                            }
                        }
                        checkEmailBinding.root
                    }
                    else -> {
                        // This local binding shadows the fragment's binding inside this branch, so
                        // binding.root below is the page view.
                        val binding = DataBindingUtil.inflate<LayoutConfirmPasswordBinding>(
                            LayoutInflater.from(context),
                            R.layout.layout_confirm_password, container, true
                        )
                        binding.btJoin.setSingleClickListener(600L) {
                            val password = binding.etPassword.text.toString()
                            val confirmPassword = binding.etConfirm.text.toString()
                            // The checks run in order: empty, shorter than 6, then mismatch. The
                            // first failure shows its dialog and stops. For example, "abc12" typed
                            // twice fails the length check because 5 < 6.
                            if (password.isEmpty()) {
                                DialogUtil.showConfirmDialog(
                                    context,
                                    R.string.text_empty_password_title,
                                    R.string.text_empty_password_content
                                )
                                return@setSingleClickListener
                            }
                            if (password.length < 6) {
                                DialogUtil.showConfirmDialog(
                                    context,
                                    R.string.text_invalid_password_title,
                                    R.string.text_invalid_password_content
                                )
                                return@setSingleClickListener
                            }
                            if (password != confirmPassword) {
                                DialogUtil.showConfirmDialog(
                                    context,
                                    R.string.text_different_password_title,
                                    R.string.text_different_password_content
                                )
                                return@setSingleClickListener
                            }
                            // The new password is stored in the shared view model before the reset
                            // request is sent.
                            accountViewModel.password = password
                            vm.resetUserPassword(password)

                        }
                        binding.root
                    }
                }
            }
        }
    }

    private fun initListener() {
        // On page 0, back leaves the screen. From any later page it jumps straight to page 0, not
        // to the previous page.
        binding.ivBack.setOnClickListener {
            if (binding.vp.currentItem == 0) {
                navigateUp()
            } else {
                binding.vp.setCurrentItem(0)
            }
        }
        binding.vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Requests focus for the container child at the selected index; nothing happens if no
            // child exists there.
            override fun onPageSelected(position: Int) {
                binding.vp.getChildAt(position)?.requestFocus()
            }
        })
    }


}

/*
 * Email login screen. doCreateView wires a shared AccountViewModel, which holds the email, the
 * password and a password-reset flag, and a LoginViewModel that performs the request. The login
 * button checks input locally and then calls vm.login. The LoginWithEmailMessage result either
 * stores the session, refreshes S3 credentials and asks accountViewModel for the app config, or
 * maps server error codes to dialogs.
 */
package com.zaldanor.app.view.account

import android.os.Bundle
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.util.DialogUtil
import com.zaldanor.app.common.util.PolicyViewUtil
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.common.util.s3.S3Util
import com.zaldanor.app.databinding.FragmentLoginBinding
import com.zaldanor.app.ext.navigate
import com.zaldanor.app.ext.observe
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.vm.account.AccountViewModel
import com.zaldanor.app.vm.account.LoginViewModel
import com.zaldanor.base.exception.NetworkException
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.utils.data.RegexUtils
import com.mirivex.generatedAPI.api.ErrorCodes
import com.mirivex.generatedAPI.api.user.LoginWithEmailMessage

class LoginFragment : BaseFragment<FragmentLoginBinding>() {

    private lateinit var accountViewModel: AccountViewModel
    private lateinit var vm: LoginViewModel

    override fun getLayoutResId(): Int {
        return R.layout.fragment_login
    }

    override fun doCreateView(savedInstanceState: Bundle?) {
        accountViewModel = getSharedViewModel(AccountViewModel::class.java)
        vm = getViewModel(LoginViewModel::class.java)
        initView()
        initListener()
        addSubscriptions()

        // A non-guest user is sent straight to account_fragment. This check does not return, so
        // the reset auto-login below can still run afterwards.
        if (!AppViewModel.getInstance().guest) {
            navigate(R.id.account_fragment)
        }

        // After a password reset, the stored email and password are submitted without a tap. The
        // progress indicator stays up until the observer in addSubscriptions hides it on success
        // or error.
        if (accountViewModel.isPasswordReset) {
            showProgress()
            vm.login(accountViewModel.email, accountViewModel.password)
        }
    }

    private fun initView() {
        binding.etEmail.setText(accountViewModel.email)
        binding.etPassword.setText(accountViewModel.password)
        PolicyViewUtil.setPrivacyStyle(binding.icSvcPvc.tvSvcPvc, this)
    }

    private fun initListener() {
        binding.tvSignUp.setOnClickListener {
            navigate(R.id.sign_up_fragment)
        }

        binding.ivBack.setOnClickListener {
            activity?.finish()
        }

        binding.btLogin.setSingleClickListener(600) {
            val email = binding.etEmail.text.toString()
            val password = binding.etPassword.text.toString()

            // The checks run in order and stop at the first failure, each with its own dialog: a
            // malformed email, then an empty password, then fewer than 6 characters. So "abc12" (5
            // characters) gets the invalid-password dialog, while "" gets the empty-password one.
            if (!RegexUtils.isEmail(email)) {
                DialogUtil.showConfirmDialog(context, R.string.text_invalid_email_address_title,
                    R.string.text_invalid_email_address_content)
                return@setSingleClickListener
            }

            if (password.isEmpty()) {
                DialogUtil.showConfirmDialog(context, R.string.text_empty_password_title,
                    R.string.text_empty_password_content)
                return@setSingleClickListener
            }

            if (password.length < 6) {
                DialogUtil.showConfirmDialog(context, R.string.text_invalid_password_title,
                    R.string.text_invalid_password_content)
                return@setSingleClickListener
            }

            showProgress()
            // The email is kept on the shared view model, where initView reads it back if this
            // fragment's view is created again.
            accountViewModel.email = email
            vm.login(email, password)
        }

        binding.tvForgot.setOnClickListener {
            navigate(R.id.reset_password_fragment)
        }

    }

    private fun addSubscriptions() {
        vm.observe(this, LoginWithEmailMessage::class.java, {
            hideProgress()
            // The session is stored first, and then the S3 credentials and the app config are
            // refreshed. AccountActivity reacts to a GetAppConfigMessage result by navigating to
            // account_fragment.
            AppViewModel.getInstance().updateSession(it.user, it.userSession)
            S3Util.getInstance().updateAwsCredentials()
            accountViewModel.getAppConfig()
        }, {
            // The generic handler runs first for every error. The dialogs below appear only for
            // NetworkException codes that ErrorCodes.parse recognises, and unknown or unparsed
            // codes get nothing more.
            ResponseUtil.handleError(it)
            hideProgress()
            if (it is NetworkException) {
                ErrorCodes.parse(it.code)?.let {
                    when (it) {
                        ErrorCodes.ERROR_INVALID_PARAMETERS -> {
                            DialogUtil.showConfirmDialog(context, R.string.text_invalid_email_address_title,
                                R.string.text_invalid_email_address_content)
                        }
                        // An unknown email and a wrong password show the same dialog, so the user
                        // is not told which of the two failed.
                        ErrorCodes.ERROR_EMAIL_NOT_EXIST,
                        ErrorCodes.ERROR_WRONG_PASSWORD -> {
                            DialogUtil.showConfirmDialog(context, R.string.text_wrong_password_title,
                                R.string.text_wrong_password_content)
                        }
                        else -> {
                        }
                    }
                }
            }
        })
    }

}

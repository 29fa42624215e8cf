/*
 * Runs a two-step sign-up screen inside a ViewPager: page 0 takes an email address and page 1
 * takes a password. Each page's button checks its input locally, then calls SignUpViewModel. The
 * observers registered in addSubscriptions receive the results and either advance the pager, show
 * a dialog, or store the new session. AccountViewModel supplies the pre-filled email and the
 * app-config fetch that follows a successful sign-up.
 */
package com.zaldanor.app.view.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.util.DialogUtil
import com.zaldanor.app.common.util.PolicyViewUtil
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.common.util.s3.S3Util
import com.zaldanor.app.databinding.FragmentSignUpBinding
import com.zaldanor.app.databinding.LayoutCreatePasswordBinding
import com.zaldanor.app.databinding.LayoutSignUpBinding
import com.zaldanor.app.ext.defaultObserve
import com.zaldanor.app.ext.navigateUp
import com.zaldanor.app.ext.observe
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.vm.account.AccountViewModel
import com.zaldanor.app.vm.account.SignUpViewModel
import com.zaldanor.base.exception.NetworkException
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.utils.data.RegexUtils
import com.mirivex.generatedAPI.api.ErrorCodes
import com.mirivex.generatedAPI.api.user.LoginWithEmailMessage
import com.mirivex.generatedAPI.api.user.checkEmailExistMessage

class SignUpFragment : BaseFragment<FragmentSignUpBinding>() {

    lateinit var vm: SignUpViewModel
    lateinit var accountViewModel: AccountViewModel

    override fun getLayoutResId(): Int {
        return R.layout.fragment_sign_up
    }

    override fun doCreateView(savedInstanceState: Bundle?) {

        // Both view models are lateinit, so they must be assigned before addSubscriptions and
        // initPager run, because both of those read them.
        accountViewModel = getSharedViewModel(AccountViewModel::class.java)
        vm = getViewModel(SignUpViewModel::class.java)

        PolicyViewUtil.setPrivacyStyle(binding.icSvcPvc.tvSvcPvc, this)
        addSubscriptions()
        initPager()
        initListener()
    }

    private fun addSubscriptions() {
        // Handles the result of the email existence check. An existing account stops the flow with
        // a dialog, and an unused address moves the user on to the password page.
        vm.observe(this,
            checkEmailExistMessage::class.java,
            { it ->
                if (it.isExist) {
                    DialogUtil.showConfirmDialog(
                        context,
                        R.string.text_account_exist_title,
                        R.string.text_account_exist_content
                    )
                } else {
                    // Page 1 is the create-password layout, so the password step is reached only
                    // after the server reports that the email is free.
                    binding.vp.currentItem = 1
                }
            },
            {
                // Every failure first goes through the generic handler. A NetworkException whose
                // code parses to ERROR_INVALID_PARAMETERS also shows the same invalid-email dialog
                // used by the local regex check.
                ResponseUtil.handleError(it)
                if (it is NetworkException) {
                    if (ErrorCodes.parse(it.code) == ErrorCodes.ERROR_INVALID_PARAMETERS) {
                        DialogUtil.showConfirmDialog(
                            context,
                            R.string.text_invalid_email_address_title,
                            R.string.text_invalid_email_address_content
                        )
                    }
                }
            })

        // On a LoginWithEmailMessage this hides the progress indicator, stores the user and
        // session in the app-wide AppViewModel, refreshes the S3 credentials, and then requests
        // the app config, in that order.
        vm.defaultObserve(this, LoginWithEmailMessage::class.java, {
            hideProgress()
            AppViewModel.getInstance().updateSession(it.user, it.userSession)
            S3Util.getInstance().updateAwsCredentials()
            accountViewModel.getAppConfig()
        })

    }


    private fun initPager() {

        binding.vp.setNoScroll(true)
        // The adapter builds plain views rather than fragments, and its page count is fixed at
        // two.
        binding.vp.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                // Each page object is its own inflated root view, so a reference comparison is
                // enough.
                return view == `object`
            }

            override fun getCount(): Int {
                return 2
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                return when (position) {
                    1 -> {
                        // Inflating with attachToRoot set to true adds the layout to the container
                        // here, and destroyItem later removes that same root view.
                        val binding =
                            DataBindingUtil.inflate<LayoutCreatePasswordBinding>(
                                LayoutInflater.from(context),
                                R.layout.layout_create_password, container, true
                            )
                        binding.btJoin.setSingleClickListener(600) {
                            val password = binding.etPassword.getText().toString()
                            if (password.isEmpty()) {
                                DialogUtil.showConfirmDialog(
                                    context,
                                    R.string.text_empty_password_title,
                                    R.string.text_empty_password_content
                                )
                                return@setSingleClickListener
                            }

                            // A password of 1 to 5 characters is rejected here; for example,
                            // "abc12" shows the invalid-password dialog and "abc123" passes. Empty
                            // input is caught earlier so it gets its own message.
                            if (password.length < 6) {
                                DialogUtil.showConfirmDialog(
                                    context,
                                    R.string.text_invalid_password_title,
                                    R.string.text_invalid_password_content
                                )
                                return@setSingleClickListener
                            }

                            vm.signUp(password)

                        }
                        return binding.root
                    }
                    else -> {
                        val binding =
                            DataBindingUtil.inflate<LayoutSignUpBinding>(
                                LayoutInflater.from(context),
                                R.layout.layout_sign_up, container, true
                            )
                        // The field is pre-filled from the shared AccountViewModel each time this
                        // page is instantiated.
                        binding.etEmail.setText(accountViewModel.email)
                        binding.btContinue.setSingleClickListener(600) {
                            val email = binding.etEmail.getText().toString()
                            // Only an address accepted by RegexUtils.isEmail reaches the server
                            // check, whose answer arrives in the checkEmailExistMessage observer.
                            if (!RegexUtils.isEmail(email)) {
                                DialogUtil.showConfirmDialog(
                                    context,
                                    R.string.text_invalid_email_address_title,
                                    R.string.text_invalid_email_address_content
                                )
                                return@setSingleClickListener
                            } else {
                                vm.checkEmailExists(email)
                            }
                        }
                        return binding.root
                    }
                }
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // This removes the root view that instantiateItem attached.
                container.removeView(`object` as View)
            }
        }
    }

    private fun initListener() {
        // Back moves the pager one page back, and only on page 0 does it leave the screen.
        binding.ivBack.setOnClickListener {
            if (binding.vp.currentItem == 0) {
                navigateUp()
            } else {
                binding.vp.currentItem -= 1
            }
        }

        binding.vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The selected page's view takes focus, and the safe call skips this when the
                // container has no child at that index.
                binding.vp.getChildAt(position)?.requestFocus()
            }
        })
    }
}

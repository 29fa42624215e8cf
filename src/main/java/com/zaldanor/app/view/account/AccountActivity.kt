/*
 * Hosts the account navigation graph and waits for the app configuration before showing the
 * account screen. doCreateView obtains the AccountViewModel and subscribes to its
 * GetAppConfigMessage results. A successful, non-null result is stored in the AppViewModel
 * singleton and the nav host is sent to account_fragment. A null payload only shows an error
 * toast.
 */
package com.zaldanor.app.view.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.navigation.findNavController
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseActivity
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.databinding.ActivityAccountBinding
import com.zaldanor.app.vm.account.AccountViewModel
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.utils.ui.ToastUtils
import com.mirivex.generatedAPI.api.config.GetAppConfigMessage

class AccountActivity : BaseActivity<ActivityAccountBinding>() {

    lateinit var vm: AccountViewModel

    companion object {

        /**
         * A null context is ignored silently. With CLEAR_TOP, if an AccountActivity already exists
         * in the task, the activities above it are cleared instead of a second copy being stacked
         * on top.
         */
        fun start(ctx: Context?) {
            if (ctx == null) return
            val intent = Intent(ctx, AccountActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            ctx.startActivity(intent)
        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_account
    }

    override fun doCreateView(savedInstanceState: Bundle?) {
        // vm must be assigned before addSubscription runs, because that method reads it and the
        // lateinit property would throw if it were still unset.
        vm = getViewModel(AccountViewModel::class.java)
        addSubscription()
    }

    /**
     * Up navigation is delegated to the account nav host, so the Up arrow pops its back stack. The
     * method returns false when there is nothing left to pop.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.account_nav_host_fragment)

        return navController.navigateUp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun addSubscription() {
        vm.getObservable(GetAppConfigMessage::class.java).observe(this) {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<GetAppConfigMessage>() {
                override fun success(data: GetAppConfigMessage?) {
                    if (data != null) {
                        // The config is stored in the singleton before the navigation to
                        // account_fragment, so it is set by the time that screen is shown.
                        AppViewModel.getInstance().setAppConfig(data)

                        val navController = findNavController(R.id.account_nav_host_fragment)

                        navController.navigate(R.id.account_fragment)
                    } else {
                        ToastUtils.showShort(R.string.error_internal_error)
                    }
                }
            })
        }
    }
}

/*
 * Shows a data-management page whose web view loads a URL taken from the app config, with two
 * actions: delete the account, or ask for a copy of the user's data. Deleting runs as a chain of
 * view-model calls, each started from the success handler of the one before: deleteAccount, then
 * loginAsGuest, then getAppConfig, and last the fragment finishes. The progress shown when
 * deletion starts stays up through the whole chain, and an error at any step hides it. The data
 * request is limited to one per calendar day by a persisted timestamp.
 */
package com.zaldanor.app.view.setting

import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.common.util.s3.S3Util
import com.zaldanor.app.databinding.FragmentDataManageBinding
import com.zaldanor.app.ext.navigateUp
import com.zaldanor.app.ext.finish
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.vm.setting.DataManageViewModel
import com.zaldanor.base.storage.PersistData
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.base.widget.FixedWebView
import com.zaldanor.utils.ui.ToastUtils
import com.mirivex.generatedAPI.api.config.GetAppConfigMessage
import com.mirivex.generatedAPI.api.user.DeleteAccountMessage
import com.mirivex.generatedAPI.api.user.DownloadUserDataMessage
import com.mirivex.generatedAPI.api.user.LoginAsGuestMessage

class DataManageFragment : BaseFragment<FragmentDataManageBinding>() {

    private lateinit var vm: DataManageViewModel

    override fun getLayoutResId(): Int
        = R.layout.fragment_data_manage

    /**
     * vm is assigned first because the click listeners and the observers set up after it both read
     * it.
     */
    override fun doCreateView(savedInstanceState: Bundle?) {
        vm = getViewModel(DataManageViewModel::class.java)
        initToolbar()
        initView()
        initListener()
        addSubscription()
    }

    private fun initToolbar() {
        requireView().findViewById<View>(R.id.navi_bar).findViewById<Toolbar>(com.zaldanor.data.R.id.toolbar).apply {
            setTitle(R.string.data_management_text_title)
            setNavigationIcon(R.drawable.arrow_back_24)
            setNavigationOnClickListener { navigateUp() }
        }
    }

    private fun initView() {
        requireView().findViewById<FixedWebView>(R.id.vw).webViewClient = WebViewClient()

        // If there is no app config or it has no URL, the web view stays blank.
        AppViewModel.getInstance().appConfig?.dataManagentUrl?.also {
            requireView().findViewById<FixedWebView>(R.id.vw).loadUrl(it)
        }
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_delete_account).setSingleClickListener(600) {
            DeleteAccountDialog()
                .setOnDeleteListener(object : DeleteAccountDialog.OnDeleteListener {
                    override fun onDelete() {
                        showProgress()
                        vm.deleteAccount()
                        // This flag is cleared as soon as deletion is requested, before the server
                        // answers, so it is reset even when deletion later fails.
                        PersistData.set("key_has_shown_splash_continue", false)
                    }
                })
                .show(childFragmentManager, "delete_account_dialog")
        }
        requireView().findViewById<TextView>(R.id.tv_submit_request).setSingleClickListener(600) {

            // The default of 0 means no request has ever been made, and it never falls on today.
            // For example, a timestamp saved at 09:00 today blocks a second request until local
            // midnight. The timestamp is only written on success, so a failed request does not use
            // up the day.
            if (DateUtils.isToday(PersistData.get("key_last_download_user_data", 0L))) {
                ToastUtils.showShort(R.string.data_management_text_limit_download_data_tip)
                return@setSingleClickListener
            }

            DownloadDataDialog()
                .setOnDownloadDataListener(object : DownloadDataDialog.OnDownloadDataListener {
                    override fun onDownloadData(email: String) {
                        // The request shows no progress, and this callback does not close the
                        // dialog.
                        vm.downloadData(email)
                    }
                })
                .show(childFragmentManager, "download_data_dialog")
        }
    }

    private fun addSubscription() {
        vm.getObservable(DeleteAccountMessage::class.java).observe(this) {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<DeleteAccountMessage?>() {
                override fun success(data: DeleteAccountMessage?) {
                    // Step one of the chain: the old session is dropped before the guest login,
                    // which brings in a new one.
                    AppViewModel.getInstance().clearSession()
                    vm.loginAsGuest()
                }

                override fun error(e: Throwable?) {
                    hideProgress()
                    super.error(e)
                }
            })
        }
        vm.getObservable(LoginAsGuestMessage::class.java).observe(this) {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<LoginAsGuestMessage?>() {
                override fun success(data: LoginAsGuestMessage?) {
                    // The session is replaced by the guest user and session from the response
                    // before the S3 credentials are refreshed and the config is fetched again.
                    AppViewModel.getInstance().updateSession(it.data?.user, it.data?.userSession)
                    S3Util.getInstance().updateAwsCredentials()
                    vm.getAppConfig()
                }

                override fun error(e: Throwable?) {
                    hideProgress()
                    super.error(e)
                }
            })
        }
        vm.getObservable(GetAppConfigMessage::class.java).observe(this) {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<GetAppConfigMessage?>() {
                override fun success(data: GetAppConfigMessage?) {
                    // Last step: the fresh config is stored and the screen closes without calling
                    // hideProgress.
                    AppViewModel.getInstance().appConfig = data
                    finish()
                }

                override fun error(e: Throwable?) {
                    hideProgress()
                    super.error(e)
                }
            })
        }
        vm.getObservable(DownloadUserDataMessage::class.java).observe(this) {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<DownloadUserDataMessage?>() {
                // There is no error override, so failures get the default handling and the
                // timestamp stays unchanged.
                override fun success(data: DownloadUserDataMessage?) {
                    // Remember the request time so only one request is allowed per day
                    PersistData.set("key_last_download_user_data", System.currentTimeMillis())
                }
            })
        }
    }
}

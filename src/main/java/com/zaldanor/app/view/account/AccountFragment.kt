/*
 * Shows the signed-in user's profile and keeps it current by observing two LiveData values on the
 * AppViewModel singleton, the user and the third-party account info, with the fragment as
 * lifecycle owner. Leaving the screen goes through either the back button, which finishes the
 * activity, or the system back dispatcher.
 */
package com.zaldanor.app.view.account

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import com.bumptech.glide.Glide
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.databinding.FragmentAccountBinding
import com.zaldanor.app.ext.finish
import com.zaldanor.base.viewmodel.AppViewModel
import com.mirivex.generatedAPI.api.enums.SnsType

class AccountFragment: BaseFragment<FragmentAccountBinding>() {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_account
    }

    override fun doCreateView(savedInstanceState: Bundle?) {
        initListener()
        AppViewModel.getInstance().user.observe(this) { user ->
            requireView().findViewById<TextView>(R.id.tv_nick).text = user?.nickname
            requireView().findViewById<TextView>(R.id.tv_account_name).text = user?.contactEmail
            // INVISIBLE rather than GONE keeps the portrait's layout size the same, and a null
            // user or vipInfo counts as non-VIP.
            requireView().findViewById<View>(R.id.user_portrait).findViewById<View>(R.id.v_background).visibility =  if (user?.vipInfo?.isIsVip() == true) View.VISIBLE else View.INVISIBLE
            Glide.with(this@AccountFragment)
                .load(user?.headImgUrl)
                .centerCrop()
                .circleCrop()
                .into(requireView().findViewById<View>(R.id.user_portrait).findViewById<ImageView>(R.id.iv_avatar))
        }
        // The email line is shown only when snsType is None, and null info hides it with GONE.
        // This only sets visibility and never touches the text set by the user observer.
        AppViewModel.getInstance().thirdAccountInfo.observe(this) {
            requireView().findViewById<TextView>(R.id.tv_account_name).visibility = if (it?.snsType == SnsType.None) View.VISIBLE else View.GONE
        }
    }

    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.tv_logout).setOnClickListener {
        }

        // The callback is registered with the fragment as owner, so it is removed when the
        // fragment's lifecycle is destroyed, and after that back presses fall through to the
        // default handling.
        activity?.onBackPressedDispatcher?.addCallback(this) {
            this@AccountFragment.finish()
        }
    }


}

/*
 * Shows an about screen: doCreateView sets up a toolbar whose back arrow navigates up, fills the
 * version label, and makes one layout send an email through ShareUtil.
 */
package com.zaldanor.app.view.setting

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.util.ShareUtil
import com.zaldanor.app.databinding.FragmentAboutBinding
import com.zaldanor.app.ext.navigateUp
import com.zaldanor.app.ext.setSingleClickListener

class AboutFragment : BaseFragment<FragmentAboutBinding>() {

    /**
     * Each init step reads view!! and would throw if the fragment had no view yet.
     */
    override fun doCreateView(savedInstanceState: Bundle?) {
        initToolbar()
        initView()
        initListener()
    }

    private fun initToolbar() {
        // The toolbar is looked up inside the navi_bar container, by an id from the data module's
        // resources.
        view!!.findViewById<View>(com.zaldanor.app.R.id.navi_bar)
            .findViewById<Toolbar>(com.zaldanor.data.R.id.toolbar).apply {
                setTitle(com.zaldanor.app.R.string.about_us_text_title)
                setNavigationIcon(com.zaldanor.app.R.drawable.arrow_back_24)
                setNavigationOnClickListener {
                    navigateUp()
                }
            }
    }

    private fun initListener() {
        view!!.findViewById<ConstraintLayout>(com.zaldanor.app.R.id.image_cooperation).setSingleClickListener(600L) {
            // When the fragment is not attached to an activity, the click does nothing.
            activity?.let { ShareUtil.sendEmail(it) }
        }
    }

    private fun initView() {
        // The version shown is the fixed argument "1.1.2" put into the format string.
        view!!.findViewById<TextView>(com.zaldanor.app.R.id.tv_version).text =
            getString(com.zaldanor.app.R.string.about_us_text_version, "1.1.2")
    }

    override fun getLayoutResId(): Int{
        return com.zaldanor.app.R.layout.fragment_about
    }

}

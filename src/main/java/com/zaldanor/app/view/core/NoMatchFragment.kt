/*
 * Shows two buttons and reports which one was pressed to a listener as an int constant. The
 * ask-for-help button is visible only when AppViewModel.hasCommunity is true. The listener is
 * attached through setListener, and until it is set, clicks do nothing.
 */
package com.zaldanor.app.view.core

import android.os.Bundle
import android.view.View

import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.databinding.FragmentNoMatchBinding
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.base.viewmodel.AppViewModel

import kotlinx.android.synthetic.main.fragment_no_match.*

class NoMatchFragment : BaseFragment<FragmentNoMatchBinding>() {
    // Clicks before a listener is set are dropped by the safe call.
    var listener: OnButtonClickListener? = null

    companion object{
        /**
         * The constants are the only values passed to onButtonClick.
         */
        const val TYPE_ASK_FOR_HELP = 0
        const val TYPE_SUGGEST_NAME = 1
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_no_match
    }

    override fun doCreateView(savedInstanceState: Bundle?) {
        with(bt_ask_help) {
            // Read once when the view is created; a later change of hasCommunity does not update
            // the button.
            visibility = if (AppViewModel.hasCommunity) View.VISIBLE else View.GONE
        }

        bt_ask_help.setSingleClickListener(600L){
            listener?.onButtonClick(TYPE_ASK_FOR_HELP)
        }

        bt_suggest_name.setSingleClickListener(600L){
            listener?.onButtonClick(TYPE_SUGGEST_NAME)
        }
    }

    // Returns this, so the listener can be set in the same expression that creates the fragment.
    fun setListener(listener: OnButtonClickListener) : NoMatchFragment{
        this.listener = listener
        return this
    }

    interface OnButtonClickListener{
        fun onButtonClick(type:Int)
    }
}

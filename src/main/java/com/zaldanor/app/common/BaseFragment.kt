/*
 * Base fragment that takes on the presenter interfaces and wires each of them to fragment
 * behaviour. Analytics is created in onCreate from the host activity. Progress calls are routed to
 * CommonFragment's versions. Activity results go first to CommonFragment and then to
 * IResultManager's handling, which shares resultListenerMap. Fragment operations requested through
 * IFragmentManager use the child fragment manager, so they nest inside this fragment.
 */
package com.zaldanor.app.common

import android.content.Intent
import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentManager
import com.zaldanor.app.presenter.IContext
import com.zaldanor.app.presenter.IFragmentManager
import com.zaldanor.app.presenter.ILogEvent
import com.zaldanor.app.presenter.IProgress
import com.zaldanor.app.presenter.IResultManager
import com.zaldanor.base.fragment.CommonFragment
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * 使用Extensions添加功能
 */
abstract class BaseFragment<T : ViewDataBinding> : CommonFragment<T>(),
        IContext,
        IFragmentManager,
        ILogEvent,
        IProgress,
        IResultManager {

    protected lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! throws NullPointerException if the fragment has no host activity at this
        // point.
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
    }

    override fun logEvent(event: String, bundle: Bundle?) {
        firebaseAnalytics.logEvent(event, bundle)
    }

    override fun showProgress() {
        // The qualified super picks CommonFragment's implementation over the one inherited from
        // the interface.
        super<CommonFragment>.showProgress()
    }

    override fun hideProgress() {
        super<CommonFragment>.hideProgress()
    }

    /**
     * Listeners are keyed by an Int. This map is the state that IResultManager's inherited
     * onActivityResult works with.
     */
    override val resultListenerMap = mutableMapOf<Int, IResultManager.OnResultListener>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<CommonFragment>.onActivityResult(requestCode, resultCode, data)
        // This call runs after CommonFragment has handled the result, so both receive every
        // result, in that order.
        super<IResultManager>.onActivityResult(requestCode, resultCode, data)
    }

    override fun getSupportFragmentManager(): FragmentManager {
        return childFragmentManager
    }
}

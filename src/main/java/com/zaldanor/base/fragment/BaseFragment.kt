/*
 * Gives fragments shared hooks for progress display, nested fragment management and
 * result-listener lookup. Each fragment keeps its own listener map keyed by Int. Activity results
 * go first to the CommonFragment handling and then to the IResultManager default handling.
 * Progress is hidden before the fragment is destroyed.
 */
package com.zaldanor.base.fragment

import android.content.Intent
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentManager
import com.zaldanor.base.presenter.IContext
import com.zaldanor.base.presenter.IFragmentManager
import com.zaldanor.base.presenter.ILogEvent
import com.zaldanor.base.presenter.IProgress
import com.zaldanor.base.presenter.IResultManager

abstract class BaseFragment<T : ViewDataBinding> : CommonFragment<T>(), IContext, IFragmentManager,
    ILogEvent,
    IProgress, IResultManager {

    private val resultListenerMap =
        mutableMapOf<Int, IResultManager.OnResultListener>()

    /**
     * Hands out the backing mutable map typed as read-only, so the IResultManager side can look up
     * listeners by Int key.
     */
    override fun getResultListenerMap(): Map<Int, IResultManager.OnResultListener> {
        return resultListenerMap
    }

    /**
     * Returns the child manager, so IFragmentManager operations act on fragments nested inside
     * this one.
     */
    override fun getSupportFragmentManager(): FragmentManager {
        return childFragmentManager
    }

    /**
     * CommonFragment's implementation is picked explicitly, since Kotlin requires an override when
     * a class inherits more than one implementation of the same member.
     */
    override fun showProgress() {
        super<CommonFragment>.showProgress()
    }

    override fun hideProgress() {
        super<CommonFragment>.hideProgress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<CommonFragment>.onActivityResult(requestCode, resultCode, data)
        super<IResultManager>.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Runs before super.onDestroy() so a visible progress indicator is not left behind.
        hideProgress()
        super.onDestroy()
    }
}

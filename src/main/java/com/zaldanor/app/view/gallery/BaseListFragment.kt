/*
 * Base for fragments whose list comes from a ListViewModel. doCreateView binds the subclass's
 * adapter to its recycler view and observes the view model's list for the item class. Each value
 * posted there passes through BaseListFragmentObserver to setData.
 */
package com.zaldanor.app.view.gallery

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.vm.ListViewModel

/**
 * A list shown from a ListViewModel: the adapter is bound to the recycler view, and every list
 * the view model posts replaces the adapter's data.
 */
abstract class BaseListFragment<E, B : ViewDataBinding> : BaseFragment<B>() {

    abstract fun getRecyclerView(): RecyclerView

    abstract fun getViewModel(): ListViewModel<E>

    abstract fun getAdapter(): BaseQuickAdapter<E, out BaseViewHolder>

    /**
     * Subclasses set up their view model before calling this.
     */
    override fun doCreateView(savedInstanceState: Bundle?) {
        getAdapter().bindToRecyclerView(getRecyclerView())
        getViewModel().getListObservable(getViewModel().getItemClass())
            .observe(this, BaseListFragmentObserver(this))
    }

    @Suppress("UNCHECKED_CAST")
    internal fun setData(list: List<*>?) {
        // A null list clears the adapter rather than failing. The cast is unchecked, so elements
        // of another type fail only later, where they are used as E.
        getAdapter().setNewData((list ?: emptyList<E>()) as List<E>)
    }
}

/*
 * Serves as the base for fragments that show a paged API list. Subclasses supply the recycler
 * view, view model, adapter and an optional swipe layout, and doCreateView wires them into a
 * PageableController that drives refresh and load-more. initView then binds the adapter, restores
 * a scroll position from the arguments, and installs an empty view and a retry error view.
 */
package com.zaldanor.app.view.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.controller.BasePageableController
import com.zaldanor.app.common.controller.PageableController
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.vm.PageableViewModel
import com.zaldanor.utils.app.ResUtils
import com.mirivex.generatedAPI.template.APIBase
import com.mirivex.generatedAPI.template.APIDefinition

/**
 * 列表型数据调用基类
 */
abstract class BasePageableFragment<T,E, K : ViewDataBinding> : BaseFragment<K>() where T:APIBase,T:APIDefinition{


    /**
     * Created in doCreateView; calling refresh or loadMore before that throws, as the property is
     * still uninitialized.
     */
    private lateinit var controller: BasePageableController<T,E>
    /**
     * Handed to the controller as its empty view during doCreateView, so it must be set before
     * then; it may stay null.
     */
    var emptyView: View? = null

    /**
     * Read only once, in doCreateView, so it must be set before the view is created to take
     * effect.
     */
    var goneNoMoreView = false

    // Function form of the setter above, as WallpaperPagerFragment calls it.
    @JvmName("putGoneNoMoreView") fun setGoneNoMoreView(gone: Boolean) { goneNoMoreView = gone }

    companion object {
        const val ARG_DATALIST: String = "arg_datalist"
        const val ARG_POSITION: String = "arg_position"
    }

    abstract fun getRecyclerView(): RecyclerView

    abstract fun getViewModel(): PageableViewModel<T, E>

    abstract fun getAdapter(): BaseQuickAdapter<E, out BaseViewHolder>

    open fun getSwipeRefreshLayout(): SwipeRefreshLayout? = null

    override fun doCreateView(savedInstanceState: Bundle?) {
        controller = PageableController(this, getViewModel(), getAdapter(),getSwipeRefreshLayout())
        controller.setGoneNoMoreView(goneNoMoreView)
        initView()
    }

    private fun initView() {
        getAdapter().bindToRecyclerView(getRecyclerView())
        arguments?.let {
            // A missing argument falls back to position 0, the top of the list.
            val mPosition = it.getInt(ARG_POSITION, 0)
            getRecyclerView().scrollToPosition(mPosition)
        }
        getSwipeRefreshLayout()?.setColorSchemeColors(ResUtils.getColor(R.color.Theme))
        // Inflated without a parent, this layout becomes the error view, and its button retries by
        // refreshing the controller.
        val emptyView = LayoutInflater.from(this.context).inflate(R.layout.empty_view, null)
        emptyView.findViewById<Button>(R.id.btn).setSingleClickListener(600) {
            controller.refresh()
        }

        controller.setEmptyView(this.emptyView)
        controller.setErrorView(emptyView)
    }

    protected fun refresh() {
        controller.refresh()
    }

    protected fun loadMore() {
        controller.loadMore()
    }

}

/*
 * Connects a PageableViewModel to a BaseQuickAdapter list and an optional SwipeRefreshLayout for
 * paged loading. Pull-to-refresh calls refresh, which turns off load-more and asks the view model
 * to reload, while reaching the list's end calls loadMore, which turns off pull-to-refresh while
 * the page loads. Two LiveData observers close the loop: item lists go to the subclass's
 * handleDataList, and each API result settles the footer, shows the empty or error view and
 * re-enables refresh. Listeners and observers are set up in the constructor.
 */
package com.zaldanor.app.common.controller

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.common.util.data.ResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.vm.PageableViewModel
import com.mirivex.generatedAPI.template.APIBase
import com.mirivex.generatedAPI.template.APIDefinition

/**
 * T is the API call type the view model issues and E the item type; the adapter's item type is
 * left open because only the subclass puts data into it.
 */
abstract class BasePageableController<T : APIBase, E>(
    private val lifecycleOwner: LifecycleOwner,
    private val vm: PageableViewModel<T, E>,
    private val adapter: BaseQuickAdapter<*, out BaseViewHolder>,
    private val srl: SwipeRefreshLayout? = null,
) where T : APIDefinition {

    /**
     * 根据请求结果修改ui
     * @param dataList items
     */
    abstract fun handleDataList(dataList: List<E>?)

    /**
     * emptyView无数据空页面视图
     */
    var emptyView: View? = null

    /**
     * errorView异常页面视图
     */
    var errorView: View? = null

    /**
     * onLoadMoreListener 加载更多监听
     */
    var onLoadMoreListener: BaseQuickAdapter.RequestLoadMoreListener? = null

    /**
     * goneNoMoreView 关闭没有更多页面
     */
    var goneNoMoreView: Boolean = false

    /**
     * onRefreshListener 刷新接口监听
     */
    var onRefreshListener: SwipeRefreshLayout.OnRefreshListener? = null

    // Function forms of the setters above, for callers that use them so.
    @JvmName("putEmptyView") fun setEmptyView(view: View?) { emptyView = view }
    @JvmName("putErrorView") fun setErrorView(view: View?) { errorView = view }
    @JvmName("putGoneNoMoreView") fun setGoneNoMoreView(gone: Boolean) { goneNoMoreView = gone }
    @JvmName("putOnRefreshListener") fun setOnRefreshListener(l: SwipeRefreshLayout.OnRefreshListener?) { onRefreshListener = l }

    /**
     * Runs from the constructor, so the adapter and refresh layout are wired before any caller can
     * set the optional views and listeners.
     */
    init {
        initListener()
        addSubscription()
    }

    private fun initListener() {
        srl?.setOnRefreshListener {
            refresh()
        }

        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            loadMore()
        }, null)
    }

    private fun addSubscription() {
        vm.getListObservable(vm.getItemClass()).observe(lifecycleOwner, Observer {
            // Only success is overridden, so every other outcome takes ResponseHandler's default
            // handling.
            ResponseUtil.handleResult(it, object : ResponseHandler<List<E>> {
                override fun success(data: List<E>?) {
                    handleDataList(data)
                }
            })
        })

        // Each API result, success or error, ends the load in progress: the footer is settled in
        // the handler, then the refresh spinner stops.
        vm.getObservable(vm.getApiClass()).observe(lifecycleOwner, Observer {
            ResponseUtil.handleResult(it, object : ResponseHandler<T> {
                override fun success(data: T?) {
                    adapter.loadMoreComplete()
                    // Shown in place of the rows while the list is empty.
                    adapter.setEmptyView(emptyView)
                    // No more pages: the adapter stops asking for more until the next reload.
                    if (vm.noMore) adapter.loadMoreEnd(goneNoMoreView)
                }

                override fun error(e: Throwable?) {
                    // With nothing loaded, the error view with its retry button takes the list's place.
                    adapter.setEmptyView(errorView)
                    // Marks the footer load as failed instead of leaving its spinner running.
                    adapter.loadMoreFail()
                }
            })
            srl?.isRefreshing = false
            // Turns pull-to-refresh back on after loadMore switched it off.
            srl?.isEnabled = true
        })
    }

    fun refresh() {
        srl?.isEnabled = true
        // Load-more is off during the reload so a page request cannot run alongside it.
        adapter.setEnableLoadMore(false)
        vm.reload()
        // The layout's own listener was taken in initListener, so callers hook into refreshes
        // through this field instead.
        onRefreshListener?.onRefresh()
    }

    fun loadMore() {
        // Pull-to-refresh is off while the next page loads so a reload cannot start midway; the
        // API observer turns it back on.
        if (srl != null && srl.isEnabled) {
            srl.isEnabled = false
        }
        vm.loadMore()
        onLoadMoreListener?.onLoadMoreRequested()
    }
}

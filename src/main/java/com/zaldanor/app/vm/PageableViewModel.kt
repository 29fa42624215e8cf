/*
 * Loads an API-backed list one page at a time into ListViewModel's item list. reload and loadMore
 * set the page and a loading flag, then one shared subscription calls the subclass's loadData and
 * parseData, replaces or appends items, and posts the raw response or handled error to the
 * observable keyed by getApiClass.
 */
package com.zaldanor.app.vm

import com.zaldanor.base.model.Resource
import com.zaldanor.base.utils.ErrorHandler
import com.mirivex.generatedAPI.template.APIBase
import com.mirivex.generatedAPI.template.APIDefinition
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

abstract class PageableViewModel<T, E> : ListViewModel<E>() where T : APIBase, T : APIDefinition {
    var page: Int = 0
        get() = field
    protected var loading: Boolean = false
    var noMore: Boolean = false
    var maxPage: Int = 0
    // The request in flight, disposed with the view model.
    private var disposable: Disposable? = null


    open fun reload() {
        // A reload is ignored while any request runs, so two pages never load at once.
        if (loading) return
        loading = true
        page = 0
        noMore = false
        loadDataInternal()
    }

    open fun loadMore() {
        // No page is requested after the last page or an empty one.
        if (noMore || loading) return
        loading = true
        page++
        loadDataInternal()
    }

    fun getCurrentPage() = page


    abstract protected fun loadData(page: Int): Observable<Resource<T>>
    abstract fun parseData(data: T?): List<E>?

    private fun loadDataInternal() {
        disposable = loadData(page).subscribe(
            {
                // A null parse result leaves the list and noMore unchanged, though the response is
                // still posted below.
                val list = parseData(it?.data)
                list?.let {
                    // Page 0 replaces the list, so a reload drops stale items instead of appending
                    // to them.
                    if (page == 0) {
                        dataList.clear()
                    }
                    dataList.addAll(list)
                    notifyDataChanged()
                    // maxPage 0 means no known limit; with maxPage 3, loading page 2 sets noMore.
                    if (maxPage > 0 && page == maxPage - 1) {
                        noMore = true
                    }
                    if (list.isEmpty()) {
                        noMore = true
                    }
                }
                getObservable(getApiClass()).value = it
                // Cleared in both callbacks, since a flag left true would block every later reload
                // and loadMore.
                loading = false
            },
            {
                // A failed page is asked for again by the next loadMore.
                if (page > 0) page--
                getObservable(getApiClass()).value = ErrorHandler.handleError(it)
                loading = false
            }
        )

    }

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    abstract fun getApiClass(): Class<T>
}

/*
 * Pages through an API response type T whose parsed items of type E build up in dataList. loadMore
 * moves to the next page and reload goes back to page 0. Both start a request only when none is
 * loading, then run loadDataInternal, which subscribes to the subclass's loadData. On success the
 * whole list is published through getListObservable(itemClass), and the raw resource always goes
 * to getObservable(apiClass).
 */
package com.zaldanor.android.picturexx.splash.vm

import com.zaldanor.android.core.definition.APIBase
import com.zaldanor.android.core.definition.APIDefinition
import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.network.model.Resource
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

abstract class PageableViewModel<T, E> : BaseViewModel() where T : APIBase, T : APIDefinition {
    var dataList: MutableList<E> = mutableListOf()
    var page = 0
    /**
     * Set before each request and cleared in both callbacks, so loadMore and reload cannot overlap
     * requests.
     */
    private var loading = false
    // The request in flight, disposed with the view model.
    private var disposable: Disposable? = null
    /**
     * Zero means no page limit is known, so only an empty page sets noMore.
     */
    var maxPage = 0
    var noMore = false

    abstract val itemClass: Class<E>
    abstract val apiClass: Class<T>

    protected abstract fun loadData(page: Int): Observable<Resource<T>>
    abstract fun parseData(data: T?): List<E>?
    abstract fun getItemId(item: E): Any?

    open fun loadMore() {
        if (!noMore && !loading) {
            loading = true
            page++
            loadDataInternal()
        }
    }

    open fun reload() {
        if (loading) return

        loading = true
        page = 0
        noMore = false
        loadDataInternal()
    }


    val currentPage get() = page


    private fun loadDataInternal() {
        disposable = loadData(page).subscribe(
            { resource ->
                val parsedData = parseData(resource?.data)
                if (parsedData != null) {
                    // The first page replaces the list, later pages append to it
                    if (page == 0) dataList.clear()
                    dataList.addAll(parsedData)
                    // toList publishes a snapshot, so observers never hold the list that later
                    // pages change.
                    getListObservable(itemClass)
                        .setValue(Resource.success(dataList.toList()))

                    // Pages count from 0, so with maxPage 3 paging stops after page 2 loads.
                    if (maxPage > 0 && page == maxPage - 1) {
                        noMore = true
                    }
                    if (parsedData.isEmpty()) {
                        noMore = true
                    }
                }
                getObservable(apiClass).value = resource
                loading = false
            },
            { error ->
                // A failed page is asked for again by the next loadMore.
                if (page > 0) page--
                getObservable(apiClass).value = ErrorHandler.handleError(error)
                loading = false
            }
        )
    }

    override fun onCleared() {
        // Only the most recent subscription is kept here and disposed.
        disposable?.dispose()
        super.onCleared()
    }
}

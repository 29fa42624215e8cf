/*
 * Keeps an in-memory item list and, on every change, posts an immutable copy of it as a success
 * resource to the list observable keyed by the subclass's item class.
 */
package com.zaldanor.app.vm

import com.zaldanor.base.model.Resource
import com.zaldanor.base.viewmodel.BaseViewModel

abstract class ListViewModel<E> : BaseViewModel() {
    val dataList = mutableListOf<E>()

    fun notifyDataChanged() {
        getListObservable(getItemClass()).value = Resource.success(data = dataList.toList())
    }

    fun setData(dataList: List<E>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataChanged()
    }

    abstract fun getItemClass(): Class<E>

    abstract fun getItemId(item: E): Any

}

/*
 * Passes a successful result on to setData; a value that is not a List becomes null, which empties
 * the adapter.
 */
package com.zaldanor.app.view.gallery

import com.zaldanor.app.common.util.data.DefaultResponseHandler

/**
 * Puts a list the view model posted into the fragment's adapter.
 */
internal class BaseListFragmentObserverHandler(private val fragment: BaseListFragment<*, *>) :
    DefaultResponseHandler<Any?>() {

    override fun success(data: Any?) {
        super.success(data)
        fragment.setData(data as? List<*>)
    }
}

/*
 * Forwards each resource the view model emits to ResponseUtil, which applies the outcome to the
 * given list fragment through a BaseListFragmentObserverHandler.
 */
package com.zaldanor.app.view.gallery

import androidx.lifecycle.Observer
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.base.model.Resource

/**
 * Fragment 对VM 设置的订阅
 */
internal class BaseListFragmentObserver(private val fragment: BaseListFragment<*, *>)
    : Observer<Resource<*>> {
    override fun onChanged(resource: Resource<*>) {
        ResponseUtil.handleResult(resource, BaseListFragmentObserverHandler(fragment))
    }
}

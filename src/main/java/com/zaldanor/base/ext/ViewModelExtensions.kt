/*
 * Connects Rx API calls to per-type observable holders on a BaseViewModel. The subscribe helpers
 * run an Observable, invoke the given callbacks, and store each result, or the Resource that
 * ErrorHandler builds from an error, in getObservable(clazz). The observe helpers watch that same
 * holder for a lifecycle owner and pass each Resource to ResponseUtil.handleResult, which routes
 * it to success or error callbacks. Both sides must use the same clazz to meet at one holder.
 */
package com.zaldanor.base.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.zaldanor.android.core.definition.APIBase
import com.zaldanor.android.core.definition.APIDefinition
import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.base.utils.data.ResponseHandler
import com.zaldanor.base.utils.data.ResponseUtil
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.network.model.Resource
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Observe api call result every time
 */
inline fun <reified T> BaseViewModel.observe(
    owner: LifecycleOwner,
    clazz: Class<T>,
    crossinline success: (data: T) -> Unit
) where T : APIBase, T : APIDefinition {
    // Passes a no-op error handler, so failures reach the holder but trigger nothing here.
    observe(owner, clazz, success, {})
}

/**
 * Observe api call result every time
 */
inline fun <reified T> BaseViewModel.observe(
    owner: LifecycleOwner,
    clazz: Class<T>,
    crossinline success: (data: T) -> Unit,
    crossinline error: (e: Throwable) -> Unit
) where T : APIBase, T : APIDefinition {
    getObservable(clazz).observe(
        owner,
        Observer {
            // Each emitted Resource is handed to ResponseUtil.handleResult with this handler.
            ResponseUtil.handleResult(it, object : ResponseHandler<T> {
                override fun loading(data: T?) {
                    // Doesn't do anything by default
                }

                override fun success(data: T?) {
                    // A null payload is dropped, so success only ever receives non-null data.
                    data ?: return
                    success(data)

                }

                override fun error(e: Throwable?) {
                    e ?: return
                    error(e)
                }
            })
        }
    )
}

/**
 * Behaves like the two-argument observe: errors are ignored.
 */
inline fun <reified T> BaseViewModel.defaultObserve(
    owner: LifecycleOwner,
    clazz: Class<T>,
    crossinline success: (data: T) -> Unit
) where T : APIBase, T: APIDefinition {
    observe(owner, clazz, success, {})
}

/**
 * Subscribe result
 * Common steps to call api
 */
inline fun <reified T> BaseViewModel.mapSubscribe(
    clazz: Class<T>,
    observable: Observable<T>,
    success: (data: T) -> Unit = {},
    error: (e: Throwable) -> Unit = {}
): Disposable where T : APIBase, T : APIDefinition {
    // Wraps each raw result as a success Resource to fit the stream that subscribe expects.
    val dataObservable = observable.map { t -> Resource.success(t) }
    return subscribe(clazz, dataObservable, success, error)
}

inline fun <reified T> BaseViewModel.subscribe(
    clazz: Class<T>,
    observable: Observable<Resource<T>>,
    success: (data: T) -> Unit = {},
    error: (e: Throwable) -> Unit = {}
): Disposable where T : APIBase, T : APIDefinition {
    return observable
        .subscribe({
            // Success runs before the holder is updated.
            it.data?.let { data ->
                success(data)
            }
            getObservable(clazz).value = it
        }, { e ->
            error(e)
            // The error callback runs first, then the holder receives the mapped error Resource.
            getObservable(clazz).value = ErrorHandler.handleError(e)
        })
}

/*
 * Extensions that feed RxJava streams into the per-class holder from getObservable(clazz) on a
 * BaseViewModel and let a lifecycle owner react to it. mapSubscribe wraps plain values and hands
 * them to subscribe, which stores each emission or converted error; observe then sorts every
 * stored Resource through ResponseUtil.handleResult into success or error callbacks.
 */
package com.zaldanor.app.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.zaldanor.app.common.util.data.ResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.base.model.Resource
import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.base.viewmodel.BaseViewModel
import com.mirivex.generatedAPI.template.APIBase
import com.mirivex.generatedAPI.template.APIDefinition
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

fun <T> BaseViewModel.subscribe(clazz: Class<T>, observable: Observable<Resource<T>>, success: (T) -> Unit = {}, error: (Throwable) -> Unit = {_ ->}): Disposable where T: APIBase, T: APIDefinition{
    return observable.subscribe( {
        // The caller's callback runs first and only for non-null data, yet the Resource is stored
        // either way, so observers also receive emissions without data.
        it.data?.let(success)
        getObservable(clazz).value = it
        }, {
        error(it)
        // Failures are turned into a Resource by ErrorHandler.handleError and stored in the same
        // holder, so observers see them too.
        getObservable(clazz).value = ErrorHandler.handleError(it)
   })
}

fun <T> BaseViewModel.mapSubscribe(clazz: Class<T>, observable: Observable<T>, success: (T) -> Unit = {}, error: (Throwable) -> Unit = {_ ->}): Disposable where T: APIBase, T: APIDefinition{
    // Each emitted value becomes a success Resource; stream errors still take the error path of
    // subscribe.
    return subscribe(clazz, observable.map { Resource.success(it) }, success, error)
}

fun <T> BaseViewModel.observe(owner: LifecycleOwner, clazz: Class<T>, success: (T) -> Unit, error: ((Throwable) -> Unit)) where T: APIBase, T: APIDefinition{
    getObservable(clazz).observe(owner, object: Observer<Resource<T>> {
        override fun onChanged(value: Resource<T>?) {
            ResponseUtil.handleResult(value,object : ResponseHandler<T?> {
                // Loading results are ignored, and the other two branches skip null data or a null
                // throwable.
                override fun loading(data: T?) {
                    //Do Nothing
                }
                override fun success(data: T?) {
                    data?.let { success.invoke(it) }
                }

                override fun error(e: Throwable?) {
                    e?.let { error.invoke(it) }
                }

            })
        }
    })
}

fun <T> BaseViewModel.observe(owner: LifecycleOwner, clazz: Class<T>, success: (T) -> Unit) where T: APIBase, T: APIDefinition
{
    // Passes an empty error handler, so failures reach no caller code.
    observe(owner, clazz, success) {}
}

fun <T> BaseViewModel.defaultObserve(owner: LifecycleOwner, clazz: Class<T>, success: (T) -> Unit) where T: APIBase, T: APIDefinition{
    // Errors go to ResponseUtil.handleError instead of a caller callback.
    observe(owner, clazz, success, {ResponseUtil.handleError(it)})
}

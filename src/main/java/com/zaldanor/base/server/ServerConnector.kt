package com.zaldanor.base.server

import com.zaldanor.android.core.definition.APIDefinition

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@Deprecated(
    "This server connector has been deprecated since new connector has been integrated into module network"
)
object ServerConnector {

    // Never emits; kept only for callers of the deprecated API.
    private fun <T : APIDefinition> sendMessageBasic(message: T): Observable<T> {
        return Observable.create {
        }
    }

    /**
     * Subscribes on the IO scheduler and delivers on the main thread; because the source never
     * emits or completes, subscribers get no item and no terminal event.
     */
    fun <T : APIDefinition> sendMessage(message: T): Observable<T> {
        return sendMessageBasic(message).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}

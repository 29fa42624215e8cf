/*
 * A single entry point that turns any throwable into a failed Resource.
 */
package com.zaldanor.base.utils

import com.zaldanor.base.model.Resource

/**
 * Turns an error into a FAILED result carrying the exception, so errors reach the same observable
 * as results. A failure holds no data, so it fits an observable of T whether T is nullable or not.
 */
object ErrorHandler {

    /**
     * The message is taken from the throwable and may be null.
     */
    @JvmStatic
    fun <T> handleError(e: Throwable): Resource<T & Any> = Resource.failed(e)
}

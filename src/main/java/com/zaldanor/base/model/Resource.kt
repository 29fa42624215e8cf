/*
 * Pairs a result with a Status so one observable can carry both outcomes; each factory fills only
 * the fields that match its status.
 */
package com.zaldanor.base.model

/**
 * A result as the view models publish it: the data on success, the throwable and its message on
 * failure.
 */
data class Resource<out T>(val status: Status, val data: T?, val throwable: Throwable?, val message: String?) {

    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null, null)

        fun <T> failed(throwable: Throwable): Resource<T> = Resource(Status.FAILED, null, throwable, throwable.message)
    }
}

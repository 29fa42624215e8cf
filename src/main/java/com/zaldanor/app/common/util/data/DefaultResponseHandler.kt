/*
 * Subclasses that override error call super to keep the common reaction, as ResultFragment does.
 */
package com.zaldanor.app.common.util.data

/**
 * Ignores loading and success; errors get the app-wide reaction of ResponseUtil.handleError.
 */
open class DefaultResponseHandler<T> : ResponseHandler<T> {

    override fun loading(data: T?) {
    }

    override fun success(data: T?) {
    }

    override fun error(e: Throwable?) {
        ResponseUtil.handleError(e)
    }
}

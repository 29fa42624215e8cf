/*
 * The default methods let Kotlin object expressions override only the callbacks they need.
 */
package com.zaldanor.app.common.util.data;

/**
 * One callback per Resource status (see ResponseUtil.handleResult); each does nothing unless
 * overridden. Java, so that implementers may declare the data non-null.
 */
public interface ResponseHandler<T> {

    default void loading(T data) {
    }

    default void success(T data) {
    }

    default void error(Throwable e) {
    }
}

/*
 * Helpers that run a block while a Lock is held, or run a block and fall back to another when it
 * throws an Exception.
 */
package com.zaldanor.app.ext

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock

fun Lock.lock(block: () -> Unit) {
    try {
        this.lock()
        block()
    } finally {
        this.unlock()
    }
}

fun Lock.tryLock(delayed: Long = 0, block: () -> Unit) {
    var locked = false
    try {
        // The wait is in milliseconds, and the default of 0 makes this a single attempt; if the
        // lock isn't taken, block is skipped with no signal.
        if (this.tryLock(delayed, TimeUnit.MILLISECONDS)) {
            locked = true
            block()
        }
    } finally {
        if (locked) {
            this.unlock()
        }
    }
}

fun tryCatch(block: () -> Unit) = tryCatch(block) {}

/**
 * Only Exception subclasses are caught; the fallback's value becomes the result.
 */
fun <R> tryCatch(tried: () -> R, function: () -> R): R {
    return try {
        tried()
    } catch (e: Exception) {
        function()
    }
}

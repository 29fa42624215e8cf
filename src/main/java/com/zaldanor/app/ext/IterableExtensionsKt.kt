/*
 * Returns the index of the first element matching predicate, and throws NoSuchElementException
 * when none match or the collection is empty.
 */
package com.zaldanor.app.ext

import java.util.NoSuchElementException

fun <T> Iterable<T>.firstIndex(predicate: (T) -> Boolean): Int {
    for (item in this.mapIndexed { index, element -> index to element }) {
        if (predicate(item.second)) {
            return item.first
        }
    }
    throw NoSuchElementException("Collection contains no element matching the predicate.")
}

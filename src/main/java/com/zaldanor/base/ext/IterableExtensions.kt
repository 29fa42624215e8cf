package com.zaldanor.base.ext

import java.util.NoSuchElementException

/**
 * @return First index of data which can satisfy [predicate]
 * @throws NoSuchElementException  if no such element is found.
 */
inline fun <T> Iterable<T>.firstIndex(predicate: (T) -> Boolean): Int {
    for ((index, element) in withIndex()) {
        if (predicate(element)) return index
    }
    // Unlike indexOfFirst, a miss throws instead of returning -1, so an empty iterable always
    // throws.
    throw NoSuchElementException("Collection contains no element matching the predicate.")
}

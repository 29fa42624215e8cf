/*
 * Copies object graphs by serializing them to a byte array and reading them back.
 */
package com.zaldanor.app.common.util

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object DataUtils {

    /**
     * A deep copy through Java serialization. Null in, or anything that cannot be serialized,
     * gives null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> deepClone(obj: T?): T? {
        obj ?: return null
        return try {
            // Closing the ObjectOutputStream through use flushes it, so the byte array is complete
            // before it is read.
            val bytes = ByteArrayOutputStream().also { out -> ObjectOutputStream(out).use { it.writeObject(obj) } }
            // The cast to T is unchecked, so a wrong T shows up only where the result is used.
            ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() as T }
        } catch (e: Exception) {
            null
        }
    }
}

/*
 * Formats and parses dates with one fixed pattern.
 */
package com.zaldanor.utils.data

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates as "yyyy-MM-dd HH:mm:ss" in the default time zone. Text after the seconds, such as the
 * milliseconds in "2020-01-02 03:04:05.678", is ignored when parsing.
 */
object TimeUtils {
    private const val PATTERN = "yyyy-MM-dd HH:mm:ss"

    fun toDate(time: String): Date? = try {
        // A new formatter per call, as SimpleDateFormat is not thread-safe; Locale.US keeps the
        // digits ASCII on any device.
        SimpleDateFormat(PATTERN, Locale.US).parse(time)
    } catch (e: ParseException) {
        null
    }

    fun toString(date: Date): String = SimpleDateFormat(PATTERN, Locale.US).format(date)
}

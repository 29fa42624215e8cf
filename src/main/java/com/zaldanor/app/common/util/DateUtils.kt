/*
 * Formats dates for display: a month index becomes its locale month name, and a past timestamp
 * becomes a short elapsed-time label.
 */
package com.zaldanor.app.common.util

import java.text.DateFormatSymbols
import java.util.Date

public object DateUtils {
    /**
     * Uses the default locale's month names. Index 0 gives the first month, and an index outside
     * the array throws.
     */
    fun getMonthString(month:Int): String {
        val dfs = DateFormatSymbols()
        val months = dfs.months
        return months[month]
    }

    fun getDateAgoString(date: Date): String {
        val current = Date()
        val currentMilis = current.time
        val beforeMilis = date.time
        // A date in the future yields an empty string.
        if (currentMilis < beforeMilis) {
            return ""
        }else{
            // Each unit is found by integer division, truncating toward zero. For example, 3,700 s
            // gives 61 minutes and then 1 hour, so the result is "1h". Likewise, 90 s gives "1m".
            var second = (currentMilis - beforeMilis) / 1000;
            val secondsPerMinute = 60
            if (second < secondsPerMinute){
                return "${second}s"
            }else{
                var minute = second / secondsPerMinute
                if (minute < secondsPerMinute){
                    return "${minute}m"
                }else{
                    var hour = minute / secondsPerMinute
                    if (hour < 24){
                        return "${hour}h"
                    }else{
                        var day = hour / 24
                        return "${day}d"
                    }
                }
            }
        }
    }
}

/*
 * Room type converters: a Date maps to epoch milliseconds and back, with null staying null, and a
 * List<Int> maps to a Gson JSON string and back.
 */
package com.zaldanor.data.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date

/**
 * Converter for Room
 */
class Converters {

    @TypeConverter
    fun dateToLong(date: Date?): Long? = date?.time

    @TypeConverter
    fun intListToString(value: List<Int>): String = Gson().toJson(value)

    @TypeConverter
    fun longToDate(value: Long?): Date? = value?.let { Date(it) }

    /**
     * The anonymous TypeToken subclass keeps the generic element type that Gson needs.
     */
    @TypeConverter
    fun stringToIntList(value: String): List<Int> = Gson().fromJson(value,
        object : TypeToken<List<Int>>() {

        }.type)

}

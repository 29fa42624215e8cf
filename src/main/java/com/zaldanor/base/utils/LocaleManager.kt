package com.zaldanor.base.utils

import java.util.Locale

/**
 * The language and country the app runs in: those of the default locale.
 */
class LocaleManager private constructor() {

    val language: String
        get() = Locale.getDefault().language

    val country: String
        get() = Locale.getDefault().country

    companion object {
        private val instance = LocaleManager()

        @JvmStatic
        fun getInstance(): LocaleManager = instance
    }
}

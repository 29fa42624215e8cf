/*
 * Stores the chosen locale in PersistData as a language tag. It applies the locale by setting the
 * JVM default and updating the configuration of the application's resources, and applyStored
 * repeats that at startup.
 */
package com.zaldanor.base.utils

import android.content.Context
import android.content.res.Configuration
import com.zaldanor.base.storage.PersistData
import java.util.Locale

/**
 * The language and country the app runs in: those of the default locale, which is the one the
 * user picked in the settings (kept under key_locale) once they did.
 */
class LocaleManager private constructor() {

    val language: String
        get() = Locale.getDefault().language

    val country: String
        get() = Locale.getDefault().country

    /** Makes [locale] the app's language, now and at every later start. */
    fun setLocale(context: Context, locale: Locale) {
        // Kept as a language tag such as "en-US", which forLanguageTag turns back into the same
        // locale.
        PersistData.set(KEY_LOCALE, locale.toLanguageTag())
        apply(context, locale)
    }

    /** At the start: the language the user picked, if they did. */
    fun applyStored(context: Context) {
        PersistData.get<String>(KEY_LOCALE)?.let { apply(context, Locale.forLanguageTag(it)) }
    }

    @Suppress("DEPRECATION")
    private fun apply(context: Context, locale: Locale) {
        Locale.setDefault(locale)
        val resources = context.applicationContext.resources
        // The configuration is copied so the one the resources hold isn't edited in place before
        // the update.
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    companion object {
        const val KEY_LOCALE = "key_locale"

        /**
         * Created with the class, so every getInstance call returns this one object.
         */
        private val instance = LocaleManager()

        @JvmStatic
        fun getInstance(): LocaleManager = instance
    }
}

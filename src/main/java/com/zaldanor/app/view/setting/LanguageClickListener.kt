package com.zaldanor.app.view.setting

import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import com.zaldanor.data.events.ChangeLanguageEvent
import org.greenrobot.eventbus.EventBus
import java.util.Locale

/**
 * The settings' language row: the picked language becomes the app's locale, and the main screen,
 * told through ChangeLanguageEvent, starts again in it.
 */
class LanguageClickListener(private val fragment: SettingFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        val activity = fragment.activity ?: return
        fragment.logEvent("Settings_Language")
        SelectLanguageDialog().setListener { locale ->
            Locale.setDefault(locale)
            updateLocale(activity.applicationContext.resources, locale)
            updateLocale(activity.resources, locale)
            EventBus.getDefault().post(ChangeLanguageEvent())
            // The main screen has started again on top; this one would still show the old language.
            activity.finish()
        }.show(activity)
    }

    @Suppress("DEPRECATION")
    private fun updateLocale(resources: Resources, locale: Locale) {
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}

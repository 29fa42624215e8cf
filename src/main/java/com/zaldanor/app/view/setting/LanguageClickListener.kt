/*
 * Opens the language picker from settings and applies the choice. The locale is saved through
 * LocaleManager, a ChangeLanguageEvent is posted on the default EventBus, and the current activity
 * is finished.
 */
package com.zaldanor.app.view.setting

import android.view.View
import com.zaldanor.base.utils.LocaleManager
import com.zaldanor.data.events.ChangeLanguageEvent
import org.greenrobot.eventbus.EventBus

/**
 * The settings' language row: the picked language becomes the app's locale, and the main screen,
 * told through ChangeLanguageEvent, starts again in it.
 */
class LanguageClickListener(private val fragment: SettingFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Without an activity the tap does nothing, and no event is logged.
        val activity = fragment.activity ?: return
        fragment.logEvent("Settings_Language")
        SelectLanguageDialog().setListener { locale ->
            LocaleManager.getInstance().setLocale(activity, locale)
            EventBus.getDefault().post(ChangeLanguageEvent())
            // The main screen has started again on top; this one would still show the old language.
            activity.finish()
        }.show(activity)
    }
}

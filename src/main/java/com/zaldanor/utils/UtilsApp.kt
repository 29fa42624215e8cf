/*
 * Keeps the Application in a lateinit field and tracks the resumed activity through lifecycle
 * callbacks registered when init runs.
 */
package com.zaldanor.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Holds the application for the utils that need a context, and the activity in front for those
 * that need a window. The Application calls init first thing in onCreate; getApp throws until then.
 */
object UtilsApp {
    private lateinit var app: Application
    /**
     * A weak reference, so a finished activity is not kept alive by this holder.
     */
    private var resumed: WeakReference<Activity>? = null

    @JvmStatic
    fun init(app: Application) {
        this.app = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                resumed = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                // Cleared only when the paused activity is the recorded one, so a pause arriving
                // after another activity's resume does not wipe the newer one.
                if (resumed?.get() === activity) resumed = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun getApp(): Application = app

    /** The activity the user sees, null while none is resumed. */
    fun getResumedActivity(): Activity? = resumed?.get()
}

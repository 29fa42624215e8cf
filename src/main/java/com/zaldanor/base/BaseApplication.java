/*
 * Keeps the running Application in a static field set in onCreate, and opens the private
 * preferences file named after the package.
 */
package com.zaldanor.base;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * The app-wide context, and the preferences file PersistData keeps its values in.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /**
     * Null until onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }
}

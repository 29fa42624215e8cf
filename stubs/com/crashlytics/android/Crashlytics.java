/*
 * Stand-in for Fabric Crashlytics, which is not served here: a reported exception goes to the
 * device log instead of a crash-reporting service.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}

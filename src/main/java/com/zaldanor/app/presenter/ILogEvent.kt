/*
 * Declares a hook for logging a named event with optional Bundle parameters.
 */
package com.zaldanor.app.presenter

import android.os.Bundle

interface ILogEvent {

    fun logEvent(event: String, bundle: Bundle? = null)

}

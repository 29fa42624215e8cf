package com.zaldanor.utils

import android.app.Application

/**
 * Holds the application for the utils that need a context. The Application calls init first thing
 * in onCreate; getApp throws until then.
 */
object UtilsApp {
    private lateinit var app: Application

    @JvmStatic
    fun init(app: Application) {
        this.app = app
    }

    fun getApp(): Application = app
}

/*
 * Starts the app in a fixed order: base setup first, then the utilities, the stored locale, the
 * server config and attribution last.
 */
package com.zaldanor.app

import com.zaldanor.app.common.ServerConfig
import com.zaldanor.app.common.util.AppsFlyerUtil
import com.zaldanor.base.BaseApplication
import com.zaldanor.base.server.ServerConnector
import com.zaldanor.base.utils.LocaleManager
import com.zaldanor.utils.UtilsApp

/**
 * The application: starts the utilities, registers the server config the connector sends to, and starts
 * attribution.
 */
class App : BaseApplication() {

    override fun onCreate() {
        // This runs first so that BaseApplication's own setup is done before the steps below.
        super.onCreate()
        UtilsApp.init(this)
        LocaleManager.getInstance().applyStored(this)
        ServerConnector.serverConfig = ServerConfig.newInstance()
        AppsFlyerUtil.init(this)
    }
}

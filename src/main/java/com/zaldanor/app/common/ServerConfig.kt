/*
 * Supplies fixed settings to the base server factory: the API base URL, HTTPS not disabled, and
 * debug mode on. The companion object holds the web page URLs served from the same host.
 */
package com.zaldanor.app.common

import com.zaldanor.base.server.factory.ServerConfigInterface

class ServerConfig: ServerConfigInterface {
    override fun apiUrl(): String {
        return "https://api.sample-service.example/"
    }

    /**
     * Returning false keeps HTTPS in use.
     */
    override fun noHttps(): Boolean {
        return false
    }

    /**
     * This is hard-coded to true, so every build reports debug mode.
     */
    override fun isDebug(): Boolean {
        return true
    }

    companion object {
        /**
         * This returns a new object on each call.
         */
        fun newInstance(): ServerConfig {
            return ServerConfig()
        }

        /**
         * 隐私协议
         */
        const val PRIVACY_POLICY = "https://api.sample-service.example/clientH5/data_policy.html"

        /**
         * 合作
         */
        const val CORPORATE_URL = "https://api.sample-service.example/clientH5/collaboration.html"

        /**
         * data_management
         */
        const val DATA_MANAGEMENT = "https://api.sample-service.example/clientH5/data_management.html"

        /**
         * terms_service_page
         */
        const val TERM_SERVICE_URL = "https://api.sample-service.example/clientH5/terms_service_page.html"
    }
}

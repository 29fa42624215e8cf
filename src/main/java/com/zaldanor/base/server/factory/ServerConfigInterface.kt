/*
 * The server address and the HTTPS and debug switches, supplied by whichever class implements it.
 */
package com.zaldanor.base.server.factory

/**
 * Where the app's server lives; ServerConnector reads it for every message.
 */
interface ServerConfigInterface {
    fun apiUrl(): String

    fun noHttps(): Boolean

    fun isDebug(): Boolean
}

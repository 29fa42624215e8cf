/*
 * Checks the request path from the repositories through the connector to the local Server and
 * back, with no UI. The Server starts once for the class, and the api url property is cleared
 * after it. Each test turns a repository Observable into a Result with await and reads failures
 * through errorCode. AppViewModel's session decides which user the Server records for a message.
 */
package com.zaldanor.base.server

import android.os.Looper
import com.mirivex.generatedAPI.api.ErrorCodes
import com.mirivex.generatedAPI.api.config.GetAppConfigMessage
import com.mirivex.generatedAPI.api.enums.TabEnum
import com.mirivex.generatedAPI.api.model.UserSession
import com.zaldanor.app.LocalServer
import com.zaldanor.base.BaseApplication
import com.zaldanor.base.exception.NetworkException
import com.zaldanor.base.storage.PersistData
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.data.repository.ConfigRepository
import com.zaldanor.data.repository.UserRepository
import io.reactivex.Observable
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Server
import java.net.InetAddress
import java.net.ServerSocket

/**
 * The repositories' messages through ServerConnector to the server stand-in and back.
 */
@RunWith(RobolectricTestRunner::class)
class ServerConnectorTest {

    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            LocalServer.start()
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            Server.stop()
            System.clearProperty("zaldanor.api.url")
        }

        // Runs the main looper until the reply (delivered on the main thread) has come.
        fun <T> await(observable: Observable<T>): Result<T> {
            // Polls for up to 10,000 ms, idling the main looper and sleeping 10 ms per round; if
            // no reply has come by then, result!! throws NullPointerException, so a hang fails the
            // test instead of blocking it.
            var result: Result<T>? = null
            observable.subscribe({ result = Result.success(it) }, { result = Result.failure(it) })
            val end = System.currentTimeMillis() + 10_000
            while (result == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            return result!!
        }

        /**
         * Throws when the result succeeded or failed with anything other than a NetworkException.
         */
        fun errorCode(result: Result<*>) = ErrorCodes.parse((result.exceptionOrNull() as NetworkException).code)
    }

    @Test
    fun guestLoginSessionGoesWithTheNextMessage() {
        val login = await(UserRepository.instance.loginAsGuest()).getOrThrow().data!!
        // The session must be set in AppViewModel before the next call, which the Server then
        // records under this user's id.
        AppViewModel.getInstance().updateSession(login.user, login.userSession)
        await(ConfigRepository.instance.getAppConfig()).getOrThrow()
        assertEquals(login.user.userId, Server.lastUserId(GetAppConfigMessage.getApi()))
        // kept on disk for the next start
        val stored = BaseApplication.getInstance().sharedPreferences.getString(PersistData.KEY_USER_SESSION, null)
        // The stored string is read back through PersistData.convertFromString and must hold the
        // same session key.
        assertEquals(login.userSession.sessionKey, (PersistData.convertFromString(stored) as UserSession).sessionKey)
    }

    @Test
    fun configArrivesAndSetsTheTabs() {
        val config = await(ConfigRepository.instance.getAppConfig()).getOrThrow().data!!
        AppViewModel.getInstance().setAppConfig(config)
        // The expected tabs, policy version and share URL are the Server's config; setAppConfig
        // must turn this tab list into both hasExplore and hasCommunity.
        assertEquals(listOf(TabEnum.Explore.value, TabEnum.Community.value), config.tabList)
        assertEquals(20200924, config.privacyPolicyVersion)
        assertEquals(Server.url() + "share/app.html", config.shareAppUrl)
        assertTrue(AppViewModel.hasExplore && AppViewModel.hasCommunity)
    }

    @Test
    fun noServerIsConnectFail() {
        // Port 0 lets the system pick a free port, and use closes the socket at once, so nothing
        // listens there and the request fails to connect; the finally block points the property
        // back at the Server.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty("zaldanor.api.url", "http://127.0.0.1:$port/")
        try {
            assertEquals(ErrorCodes.ERROR_CONNECT_FAIL, errorCode(await(ConfigRepository.instance.getAppConfig())))
        } finally {
            System.setProperty("zaldanor.api.url", Server.url())
        }
    }

    @Test
    fun messageThatMustAuthWithoutSessionIsAuthFail() {
        AppViewModel.getInstance().clearSession()
        // With the session cleared, a message that needs one must fail with ERROR_AUTH_FAIL.
        assertEquals(ErrorCodes.ERROR_AUTH_FAIL, errorCode(await(UserRepository.instance.profile(null))))
    }
}

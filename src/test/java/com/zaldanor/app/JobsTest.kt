/*
 * Test base class in which JUnit runs startServer once per test class, storing the local server's
 * url, and cleanInstall before every test, so no preferences or session carry over between tests.
 */
package com.zaldanor.app

import org.junit.Before
import org.junit.BeforeClass

/** What every job test shares: the server stand-in, started once, and each test on a new install. */
abstract class JobsTest {

    companion object {
        /** The server stand-in's url. */
        lateinit var url: String

        @BeforeClass @JvmStatic
        fun startServer() {
            url = LocalServer.start()
        }
    }

    @Before
    fun cleanInstall() = LocalServer.cleanInstall()
}

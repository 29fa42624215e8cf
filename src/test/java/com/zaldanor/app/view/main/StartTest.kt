package com.zaldanor.app.view.main

import android.os.Looper
import android.widget.TextView
import com.zaldanor.app.LocalServer
import com.zaldanor.app.R
import com.zaldanor.base.viewmodel.AppViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The program's start on a clean install: splash, the user's Continue, guest login and config, then MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            LocalServer.start()
        }
    }

    @Before
    fun cleanInstall() = LocalServer.cleanInstall()

    @Test
    fun firstLaunchReachesMainActivityWithTheConfiguredTabs() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 30_000
        // Continue shows once guest login and config have come back
        while (splash.findViewById<TextView>(R.id.tv_continue)?.isShown != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        splash.findViewById<TextView>(R.id.tv_continue).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next = app.nextStartedActivity
        while (next?.component?.className != MainActivity::class.java.name && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            next = next ?: app.nextStartedActivity
        }
        assertEquals(MainActivity::class.java.name, next?.component?.className)
        assertNotNull(AppViewModel.getInstance().userSession)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val tabs = listOf(R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3).map { main.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("Home", "Explore", "Community", "Me"), tabs)
    }
}

package com.zaldanor.app.gallery

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldanor.app.LocalServer
import com.zaldanor.app.R
import com.zaldanor.app.view.billing.BillingActivity
import com.zaldanor.app.view.core.CoreActivity
import com.zaldanor.app.view.gallery.GalleryActivity
import com.zaldanor.app.view.main.MainActivity
import com.zaldanor.app.view.main.SplashActivity
import com.zaldanor.app.view.billing.PremiumCenterFragment
import com.zaldanor.base.activity.ContainerActivity
import com.zaldanor.base.storage.PersistData
import com.zaldanor.base.viewmodel.AppViewModel
import android.Manifest
import android.widget.ImageView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertFalse
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Home's buttons and the wallpaper gallery (J06, J16-J18), from a first launch against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class WallpaperJobsTest {

    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            LocalServer.start()
        }
    }

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun settle() = repeat(7) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

    /** Taps the view; returns the screen it opened (a chooser or an explicit activity), if any. */
    private fun tap(activity: Activity, id: Int): Intent? {
        Thread.sleep(650) // past the buttons' 600 ms double-tap guard
        activity.findViewById<View>(id).performClick()
        settle()
        return generateSequence { app.nextStartedActivity }.firstOrNull { it.component != null || it.action == Intent.ACTION_CHOOSER }
    }

    /** A first launch: splash, Continue, guest login and config; MainActivity on Home, its first-launch paywall dropped. */
    private fun home(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        waitUntil {
            // the user's Continue, once the policy popup shows
            splash.findViewById<View>(R.id.tv_continue)?.takeIf { it.isShown }?.performClick()
            generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == MainActivity::class.java.name }
                ?.let { next = it }
            next != null
        }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        settle()
        app.clearNextStartedActivities()
        return main
    }

    /** Home of a user who bought premium: Home's paywall, a purchase the store holds, its verification by the server. */
    private fun vipHome(): MainActivity {
        val main = home()
        val billing = Robolectric.buildActivity(BillingActivity::class.java, tap(main, R.id.go_premium)).setup().get()
        repeat(2) { BillingClient.addTestPurchase(BillingClient.SkuType.SUBS, Purchase(
            "{\"orderId\":\"GPA.${System.nanoTime()}\",\"productId\":\"${listOf("sub_yearly", "sub_yearly_7dt")[it]}\"}", "signed")) }
        settle()
        billing.findViewById<View>(R.id.tv_start).performClick()
        waitUntil { AppViewModel.isVip() }
        BillingClient.clearTestPurchases()
        app.clearNextStartedActivities()
        // J06, VIP: the premium button now opens the premium center
        assertEquals(PremiumCenterFragment::class.java.name, tap(main, R.id.go_premium)?.getStringExtra(ContainerActivity.EXTRA_FRAGMENT))
        return main
    }

    private fun gallery(main: MainActivity = home()): Pair<GalleryActivity, RecyclerView> {
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, tap(main, R.id.ll_wallpapers)).setup().get()
        val rv = gallery.findViewById<RecyclerView>(R.id.rv)
        waitUntil { (rv.adapter?.itemCount ?: 0) >= 8 }
        return gallery to rv
    }

    @Test
    fun homeButtonsOpenPaywallCameraGalleryAndShare() {
        val main = home()
        val billing = tap(main, R.id.go_premium)!!
        assertEquals(BillingActivity::class.java.name, billing.component?.className)
        assertEquals("goPremium_on_Mainpage", billing.getStringExtra("extra_from"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA) // allowed before
        assertEquals(CoreActivity::class.java.name, tap(main, R.id.ll_take_picture)?.component?.className)
        assertEquals(GalleryActivity::class.java.name, tap(main, R.id.ll_wallpapers)?.component?.className)
        val share = tap(main, R.id.ll_share)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val text = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.endsWith(server.Server.url() + "share/app.html"))
    }

    @Test
    fun wallpapersLoadByPagesAndANonVipDragPastTheFourthOpensPaywallB() {
        val (_, rv) = gallery()
        assertEquals(8, rv.adapter!!.itemCount)
        rv.scrollToPosition(7)
        waitUntil { rv.adapter!!.itemCount >= 12 }
        assertEquals(12, rv.adapter!!.itemCount)

        rv.scrollToPosition(0)
        settle()
        val t = SystemClock.uptimeMillis()
        val x = rv.width / 2f
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 600f, 0))
        for (y in listOf(500f, 300f, 100f)) rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 100f, 0))
        settle()
        val billing = generateSequence { app.nextStartedActivity }.first { it.component != null }
        assertEquals(BillingActivity::class.java.name, billing.component?.className)
        assertEquals(BillingActivity.PAGE_B, billing.getStringExtra("extra_billing_page"))
    }

    @Test
    fun likingAWallpaperChangesItsCountAndTheServerKeepsIt() {
        val (gallery, rv) = gallery()
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_like).performClick()
        val count = { rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_like_count).text.toString() }
        waitUntil { count() == "1" }
        assertEquals("1", count())

        // a fresh list from the server shows the like kept
        val again = Robolectric.buildActivity(GalleryActivity::class.java, Intent(gallery, GalleryActivity::class.java)).setup().get()
        val rv2 = again.findViewById<RecyclerView>(R.id.rv)
        waitUntil { (rv2.adapter?.itemCount ?: 0) >= 8 }
        assertEquals("1", rv2.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_like_count).text.toString())
    }

    @Test
    fun notVipPagingToTheFifthOrSharingInThePagerOpensThePaywall() {
        val (gallery, rv) = gallery()
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv).performClick()
        settle()
        val pager = gallery.findViewById<RecyclerView>(R.id.rv)
        assertTrue(pager !== rv)
        assertEquals(BillingActivity.PAGE_B, tap(gallery, R.id.iv_share)?.getStringExtra("extra_billing_page"))
        pager.scrollToPosition(4)
        settle()
        assertEquals(BillingActivity.PAGE_B, generateSequence { app.nextStartedActivity }.firstOrNull()?.getStringExtra("extra_billing_page"))
    }

    private fun pager(main: MainActivity): GalleryActivity {
        val (gallery, rv) = gallery(main)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv).performClick()
        settle()
        return gallery
    }

    @Test
    fun vipSharesAWallpaper() {
        val gallery = pager(vipHome())
        val share = tap(gallery, R.id.iv_share)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            .endsWith(server.Server.url() + "share/wallpaper.html?id=1"))
    }

    @Test
    fun vipSetsTheHomeWallpaperAndTapsAgainToUnsetIt() {
        val main = vipHome()
        val gallery = pager(main)
        val bg = main.findViewById<ImageView>(R.id.iv_bg)
        gallery.findViewById<View>(R.id.iv_lock).performClick()
        waitUntil { PersistData.get("key_home_wallpaper_id", 0L) == 1L }
        val file = File(PersistData.get<String>("key_home_wallpaper_path"))
        assertTrue(file.exists())
        val fromFile = { bg.drawable?.let { shadowOf(it).createdFromResId != R.drawable.common_homepage } == true }
        waitUntil(fromFile)
        assertTrue(fromFile())

        tap(gallery, R.id.iv_lock)
        assertEquals(0L, PersistData.get("key_home_wallpaper_id", 0L))
        assertFalse(file.exists())
        assertEquals(R.drawable.common_homepage, shadowOf(bg.drawable).createdFromResId)
    }
}

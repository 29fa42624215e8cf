/*
 * Drives Home's buttons and the wallpaper gallery under Robolectric, from a first launch. tap and
 * drag act on views, then pick the next started activity from Robolectric's queue, so each step's
 * intent can be checked. vipHome buys premium before anything is opened, and gallery and pager
 * open GalleryActivity from Home and then its pager on the first wallpaper. The tests check
 * intents, toasts, the PersistData keys of the home wallpaper and the album rows.
 */
package com.zaldanor.app.gallery

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zaldanor.app.JobsTest
import com.zaldanor.app.R
import com.zaldanor.app.Ui
import com.zaldanor.app.view.billing.BillingActivity
import com.zaldanor.app.view.billing.PremiumCenterFragment
import com.zaldanor.app.view.core.CoreActivity
import com.zaldanor.app.view.gallery.GalleryActivity
import com.zaldanor.app.view.main.MainActivity
import com.zaldanor.app.view.main.WallpaperTabFragment
import com.zaldanor.app.widget.PageableRecyclerView
import com.zaldanor.base.activity.ContainerActivity
import com.zaldanor.base.storage.PersistData
import com.zaldanor.base.viewmodel.AppViewModel
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import server.Server
import server.StartApi
import java.io.File
import java.net.URL

/**
 * Home's buttons and the wallpapers (J06, J16-J19), from a first launch against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class WallpaperJobsTest : JobsTest() {

    /** Taps the view; returns the screen it opened (a chooser or an explicit activity), if any. */
    private fun tap(activity: Activity, id: Int): Intent? {
        Thread.sleep(650) // past the buttons' 600 ms double-tap guard
        activity.findViewById<View>(id).performClick()
        Ui.settle()
        // Reads the started activities in order until one is explicit or a chooser. The ones
        // skipped are taken from the queue, and it returns null when the queue runs out.
        return generateSequence { Ui.app.nextStartedActivity }.firstOrNull { it.component != null || it.action == Intent.ACTION_CHOOSER }
    }

    /** The user's drag up the list from its top; returns the screen it opened, if any. */
    private fun drag(rv: RecyclerView): Intent? {
        // The drag must begin with the list at its top.
        rv.scrollToPosition(0)
        Ui.settle()
        val t = SystemClock.uptimeMillis()
        val x = rv.width / 2f
        // The finger goes down at y 600 and moves to 500, 300 and then 100 within 20 ms: a quick
        // 500 px drag upward.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 600f, 0))
        for (y in listOf(500f, 300f, 100f)) rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 100f, 0))
        Ui.settle()
        // Only explicit intents count here.
        return generateSequence { Ui.app.nextStartedActivity }.firstOrNull { it.component != null }
    }

    /** Home of a user who bought premium: Home's paywall, a purchase the store holds, its verification by the server. */
    private fun vipHome(): MainActivity {
        val main = Ui.main()
        Ui.buyPremium(main)
        assertTrue(AppViewModel.isVip())
        // Clears the queue so the premium button's intent is the first one found.
        Ui.app.clearNextStartedActivities()
        // J06, VIP: the premium button now opens the premium center
        assertEquals(PremiumCenterFragment::class.java.name, tap(main, R.id.go_premium)?.getStringExtra(ContainerActivity.EXTRA_FRAGMENT))
        return main
    }

    private fun gallery(main: MainActivity = Ui.main()): Pair<GalleryActivity, RecyclerView> {
        // The intent the wallpapers button started builds the gallery.
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, tap(main, R.id.ll_wallpapers)).setup().get()
        val rv = gallery.findViewById<RecyclerView>(R.id.rv)
        // The first page holds 8 wallpapers.
        Ui.idleUntil { (rv.adapter?.itemCount ?: 0) >= 8 }
        return gallery to rv
    }

    private fun pager(main: MainActivity): GalleryActivity {
        val (gallery, rv) = gallery(main)
        // Opens the pager over the first wallpaper, in the same GalleryActivity.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv).performClick()
        Ui.settle()
        return gallery
    }

    @Test
    fun homeButtonsOpenPaywallCameraGalleryAndShare() {
        val main = Ui.main()
        val billing = tap(main, R.id.go_premium)!!
        assertEquals(BillingActivity::class.java.name, billing.component?.className)
        assertEquals("goPremium_on_Mainpage", billing.getStringExtra("extra_from"))
        Ui.app.grantPermissions(Manifest.permission.CAMERA) // allowed before
        // With the camera already allowed, the button opens CoreActivity directly.
        assertEquals(CoreActivity::class.java.name, tap(main, R.id.ll_take_picture)?.component?.className)
        assertEquals(GalleryActivity::class.java.name, tap(main, R.id.ll_wallpapers)?.component?.className)
        val share = tap(main, R.id.ll_share)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser carries the real share intent in EXTRA_INTENT. Passing text as the assertion
        // message shows it on failure.
        val text = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.endsWith(Server.url() + "share/app.html"))
    }

    /**
     * Taps the view while the server is under maintenance, with the pictures loaded before no longer in Glide's
     * caches, so the picture it needs can't be loaded: until the failure shows.
     */
    private fun tapFailing(gallery: GalleryActivity, id: Int) {
        // Glide clears memory on the main thread but requires a background thread for the disk
        // cache. That thread is joined so both caches are empty before the tap.
        Glide.get(RuntimeEnvironment.getApplication()).clearMemory()
        Thread { Glide.get(RuntimeEnvironment.getApplication()).clearDiskCache() }.apply { start(); join() }
        // The tap and the wait both run while the server is down, so the picture's load fails.
        Ui.underMaintenance("Back soon") {
            tap(gallery, id)
            Ui.idleUntil { ShadowToast.getTextOfLatestToast() == gallery.getString(R.string.text_failed) }
        }
    }

    @Test
    fun wallpapersLoadByPagesAndANonVipDragPastTheFourthOpensPaywallB() {
        val (_, rv) = gallery()
        assertEquals(8, rv.adapter!!.itemCount)
        // the second page fails while the server is under maintenance; scrolling down again later asks for it again
        Ui.underMaintenance("Back soon") {
            // Reaching the last item asks for the second page, and that request fails.
            rv.scrollToPosition(7)
            Ui.settle()
        }
        // The failed page added nothing.
        assertEquals(8, rv.adapter!!.itemCount)
        rv.scrollToPosition(0)
        Ui.settle()
        // 30 steps of 60 px, 1800 px in all, with the main looper idled after each step so the
        // list sees every move and asks for the page again.
        repeat(30) { rv.scrollBy(0, 60); shadowOf(Looper.getMainLooper()).idle() }
        Ui.idleUntil { rv.adapter!!.itemCount >= 12 }
        // The second page adds exactly 4 wallpapers.
        assertEquals(12, rv.adapter!!.itemCount)

        // The list has more than four, and a non-VIP's drag from the top opens the paywall on page
        // B.
        val billing = drag(rv)!!
        assertEquals(BillingActivity::class.java.name, billing.component?.className)
        assertEquals(BillingActivity.PAGE_B, billing.getStringExtra("extra_billing_page"))
    }

    @Test
    fun wallpaperTabOfTheConfigListsTheSetOpensThePagerAndPaywallsANonVipOnce() {
        // Published for this test only; the finally block resets it so later tests do not see it.
        StartApi.publish("tab_list", JSONArray(listOf(1, 3)))
        try {
            val main = Ui.main()
            main.findViewById<View>(R.id.tab2).performClick()
            Ui.settle()
            val tab = Ui.fragments(main).filterIsInstance<WallpaperTabFragment>().single()
            val rv = tab.requireView().findViewById<RecyclerView>(R.id.rv)
            Ui.idleUntil { (rv.adapter?.itemCount ?: 0) >= 8 }
            assertTrue(rv.isShown)

            rv.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.iv).performClick()
            val gallery = Robolectric.buildActivity(GalleryActivity::class.java, Ui.nextStarted(GalleryActivity::class.java)).setup().get()
            Ui.settle()
            // Tapping position 2 opens the pager on that same wallpaper.
            assertEquals(2, gallery.findViewById<PageableRecyclerView>(R.id.rv).selectedPosition)

            assertEquals(BillingActivity.PAGE_B, drag(rv)?.getStringExtra("extra_billing_page"))
            // A second drag while the paywall is open starts nothing.
            assertNull(drag(rv)) // while that paywall is open, no second one
        } finally {
            StartApi.publish("tab_list", null)
        }
    }

    @Test
    fun likingAWallpaperChangesItsCountAndTheServerKeepsIt() {
        val (gallery, rv) = gallery()
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_like).performClick()
        // Looks up the holder each time, since a rebind can replace the row's views.
        val count = { rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_like_count).text.toString() }
        Ui.idleUntil { count() == "1" }

        // a fresh list from the server shows the like kept
        val again = Robolectric.buildActivity(GalleryActivity::class.java, Intent(gallery, GalleryActivity::class.java)).setup().get()
        val rv2 = again.findViewById<RecyclerView>(R.id.rv)
        Ui.idleUntil { (rv2.adapter?.itemCount ?: 0) >= 8 }
        assertEquals("1", rv2.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_like_count).text.toString())
    }

    @Test
    fun notVipPagingToTheFifthOrSharingInThePagerOpensThePaywall() {
        val (gallery, rv) = gallery()
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv).performClick()
        Ui.settle()
        val pager = gallery.findViewById<RecyclerView>(R.id.rv)
        // The pager is a different RecyclerView from the grid.
        assertTrue(pager !== rv)
        assertEquals(BillingActivity.PAGE_B, tap(gallery, R.id.iv_share)?.getStringExtra("extra_billing_page"))
        // Index 4, the fifth wallpaper, opens the paywall with no tap, so its intent is read
        // straight from the queue.
        pager.scrollToPosition(4)
        Ui.settle()
        assertEquals(BillingActivity.PAGE_B, generateSequence { Ui.app.nextStartedActivity }.firstOrNull()?.getStringExtra("extra_billing_page"))
    }

    @Test
    fun vipSharesAWallpaper() {
        val gallery = pager(vipHome())
        val share = tap(gallery, R.id.iv_share)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            .endsWith(Server.url() + "share/wallpaper.html?id=1"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture is encoded as on a device
    fun vipDownloadsAWallpaperToTheAlbumOnceStorageIsAllowed() {
        // Taken before the download, so the album below holds only what this test saves.
        val album = Ui.album()
        val gallery = pager(vipHome())
        tap(gallery, R.id.iv_download)
        // the user allows the system's storage request
        val request = shadowOf(gallery).lastRequestedPermission
        Ui.app.grantPermissions(*request.requestedPermissions)
        // A results array of zeros means PERMISSION_GRANTED for each permission requested.
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        Ui.idleUntil { ShadowToast.getTextOfLatestToast() == gallery.getString(R.string.text_save_album_success) }

        val (row, file) = album.last()!!
        assertEquals("Pictures/PictureFish", row.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        // The saved file and the server's picture are decoded and compared by size and by the
        // pixel at (9, 9).
        val saved = file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        val wallpaper = URL(Server.url() + "wallpapers/1.png").openStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(wallpaper.width to wallpaper.height, saved.width to saved.height)
        assertTrue(Ui.alike(wallpaper.getPixel(9, 9), saved.getPixel(9, 9)))

        // a picture that can't be loaded: the failure shows and the button works again
        gallery.findViewById<PageableRecyclerView>(R.id.rv).scrollToPosition(1)
        Ui.settle()
        tapFailing(gallery, R.id.iv_download)
        Ui.idleUntil { gallery.findViewById<View>(R.id.iv_download).isEnabled }
        // The failed download added no second row.
        assertEquals(1, album.count())
    }

    @Test
    fun vipSetsTheHomeWallpaperAndTapsAgainToUnsetIt() {
        val main = vipHome()
        val gallery = pager(main)
        val bg = main.findViewById<ImageView>(R.id.iv_bg)
        gallery.findViewById<View>(R.id.iv_lock).performClick()
        // Id 1 is the first wallpaper, and its copy's path is stored under
        // key_home_wallpaper_path.
        Ui.idleUntil { PersistData.get("key_home_wallpaper_id", 0L) == 1L }
        val file = File(PersistData.get<String>("key_home_wallpaper_path"))
        assertTrue(file.exists())
        // Home's background leaves its default drawable once the chosen picture is shown.
        Ui.idleUntil { bg.drawable?.let { shadowOf(it).createdFromResId != R.drawable.common_homepage } == true }

        // A second tap unsets it: the id goes back to 0, the copy is deleted and the default
        // drawable returns.
        tap(gallery, R.id.iv_lock)
        assertEquals(0L, PersistData.get("key_home_wallpaper_id", 0L))
        assertFalse(file.exists())
        assertEquals(R.drawable.common_homepage, shadowOf(bg.drawable).createdFromResId)
    }

    @Test
    fun aWallpaperThatFailsToLoadKeepsTheHomeOneAndLeavingWhileOneIsSetStillSetsIt() {
        val main = vipHome()
        val controller = Robolectric.buildActivity(GalleryActivity::class.java, tap(main, R.id.ll_wallpapers)).setup()
        val gallery = controller.get()
        val rv = gallery.findViewById<RecyclerView>(R.id.rv)
        Ui.idleUntil { (rv.adapter?.itemCount ?: 0) >= 8 }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv).performClick()
        Ui.settle()
        tap(gallery, R.id.iv_lock)
        Ui.idleUntil { PersistData.get("key_home_wallpaper_id", 0L) == 1L }
        val file = File(PersistData.get<String>("key_home_wallpaper_path"))
        // Kept so the file can be checked for being left whole after the failed attempt.
        val home = file.readBytes()

        // the second wallpaper can't be loaded: the first stays the home one, whole, and the button works again
        gallery.findViewById<PageableRecyclerView>(R.id.rv).scrollToPosition(1)
        Ui.settle()
        tapFailing(gallery, R.id.iv_lock)
        Ui.idleUntil { gallery.findViewById<View>(R.id.iv_lock).isEnabled }
        assertEquals(1L, PersistData.get("key_home_wallpaper_id", 0L))
        // Byte for byte the same, so the failed load never overwrote the home copy.
        assertTrue(home.contentEquals(file.readBytes()))

        // leaving the pager right after the tap: the wallpaper is set all the same
        Thread.sleep(650)
        gallery.findViewById<View>(R.id.iv_lock).performClick()
        // The activity is destroyed straight after the click, yet id 2 must still be stored.
        controller.pause().stop().destroy()
        Ui.idleUntil { PersistData.get("key_home_wallpaper_id", 0L) == 2L }
        Ui.settle()
    }
}

/*
 * Helpers that job tests share to drive the app as a user would under Robolectric. Waits build on
 * idleUntil, which steps the main looper in 100 ms slices while real time passes so server replies
 * can arrive. nextStarted, startToMain, main and buyPremium use it to follow the activities a tap
 * starts, building each one by hand from its captured intent. The view helpers search shown views.
 * otherUser and underMaintenance act on the server directly, and Album takes the media store's
 * place for saved pictures.
 */
package com.zaldanor.app

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.zaldanor.app.view.billing.BillingActivity
import com.zaldanor.app.view.main.MainActivity
import com.zaldanor.base.activity.ContainerActivity
import com.zaldanor.app.view.main.SplashActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.zaldanor.data.repository.ItemRepository
import com.mirivex.generatedAPI.api.enums.PhotoFrom
import com.mirivex.generatedAPI.api.enums.ResultFrom
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** What the job tests share: waiting on the main looper, finding views and fragments, the start as a user goes through it. */
object Ui {

    /**
     * This is a getter, so each read fetches the shadow of the current test's application rather
     * than one cached from an earlier test.
     */
    val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** Runs the main looper until [check] holds (asserted) or [seconds] pass. */
    fun idleUntil(seconds: Int = 20, check: () -> Boolean) {
        // The deadline is in wall-clock time, not looper time. Each round moves the looper 100 ms
        // but sleeps only 20 ms, so 20 s allows up to 1000 rounds, about 100 s of looper time.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // check runs once more after the loop, so a condition that becomes true in the last round
        // still passes; otherwise the assertion fails with "timed out".
        assertTrue("timed out", check())
    }

    /**
     * Seven rounds of 100 ms give about 0.7 s of looper time for posted work to run, with no
     * condition to wait on.
     */
    fun settle() = repeat(7) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

    /** The next started activity of class [cls], running the looper (and [meanwhile]) until one is. */
    fun nextStarted(cls: Class<*>, meanwhile: () -> Unit = {}): Intent {
        var next: Intent? = null
        idleUntil {
            // idleUntil asks once more at the end: once found, [meanwhile] runs no more (a second Continue)
            if (next?.component?.className != cls.name) meanwhile()
            // Started intents are consumed in order, and those of another class are discarded, so
            // later calls no longer see them either.
            while (next?.component?.className != cls.name) next = app.nextStartedActivity ?: return@idleUntil false
            true
        }
        return next!!
    }

    /** The start: splash, Continue where the policy popup asks, guest login and config; the intent of MainActivity. */
    fun startToMain(): Intent {
        // Only the splash is built here; any activities started before MainActivity are skipped by
        // nextStarted.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return nextStarted(MainActivity::class.java) {
            // Continue is tapped only while it is shown, so a start that asks nothing taps
            // nothing.
            splash.findViewById<View>(R.id.tv_continue)?.takeIf { it.isShown }?.performClick()
        }
    }

    /** MainActivity as the start opens it, with nothing else left to start. */
    fun main(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, startToMain()).setup().get()
        settle()
        // Intents that MainActivity started while settling are dropped, so a test's next
        // nextStarted sees only what the test itself triggers.
        app.clearNextStartedActivities()
        return main
    }

    /** A subscription to [sku] as the store stand-in gives it out once a test has put it there. */
    fun purchase(sku: String = "sub_yearly_7dt") = Purchase(
        "{\"orderId\":\"GPA.${System.nanoTime()}\",\"productId\":\"$sku\",\"purchaseTime\":${System.currentTimeMillis()}}", "signed")

    /**
     * Premium bought as a user buys it: Home's go_premium, the paywall (page A, trial on), the store holding
     * [purchase], tv_start, the server's verification; the intent of the screen that follows (PremiumFragment).
     */
    fun buyPremium(main: MainActivity, purchase: Purchase = purchase()): Intent {
        main.findViewById<View>(R.id.go_premium).performClick()
        val billing = Robolectric.buildActivity(BillingActivity::class.java, nextStarted(BillingActivity::class.java)).setup().get()
        // The purchase is put in place only after the paywall has been built, and it is removed
        // once the next screen has started so that it does not reach later tests.
        BillingClient.addTestPurchase(BillingClient.SkuType.SUBS, purchase)
        idleUntil { billing.vm.skuDetailsList.value != null }
        billing.findViewById<View>(R.id.tv_start).performClick()
        val next = nextStarted(ContainerActivity::class.java)
        BillingClient.clearTestPurchases()
        return next
    }

    /** A photo of the signed-in user, uploaded and left unnamed as "ask the community" leaves it; its item id. */
    fun unnamedItem(): Long {
        val file = File.createTempFile("photo", ".png")
        // A blank 8x8 RGB image written to a temporary file serves as the photo.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file)
        var id: Long? = null
        // This goes through the repository rather than the screens: flatMap passes the uploaded
        // item's id to identifyFlower, and only a successful result sets id.
        ItemRepository.getInstance().uploadFlowerToSave(0.0, 0.0, 0.0, 0.0, file, System.currentTimeMillis(), PhotoFrom.ALBUM, false, true)
            .flatMap { ItemRepository.getInstance().identifyFlower(it.data!!.item.itemId, null, null, ResultFrom.RECOGNIZE) }
            .subscribe { id = it.data!!.item.itemId }
        idleUntil { id != null }
        return id!!
    }

    /** The album the app saves pictures to, in place of the device's media store. */
    fun album(): Album = Robolectric.setupContentProvider(Album::class.java, MediaStore.AUTHORITY)

    /** Two colours alike but for JPEG's rounding. */
    fun alike(a: Int, b: Int) = (0..16 step 8).all { kotlin.math.abs((a shr it and 255) - (b shr it and 255)) <= 4 }

    fun fragments(activity: FragmentActivity): List<Fragment> {
        // Depth first: each fragment comes before its children, and fragments in every lifecycle
        // state are included, not only resumed ones.
        fun all(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        return all(activity.supportFragmentManager.fragments)
    }

    /** The first shown view under [root] of class [cls] that passes [test]. */
    fun <T : View> find(root: View, cls: Class<T>, test: (T) -> Boolean = { true }): T? {
        // The root is checked before its children, and test runs before isShown, so test may also
        // see hidden views; the first match in depth-first order is returned.
        if (cls.isInstance(root) && test(cls.cast(root)!!) && root.isShown) return cls.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), cls, test)?.let { return it }
        return null
    }

    /** Every shown view under [root] with [id]. */
    fun views(root: View, id: Int): List<View> =
        (if (root.id == id && root.isShown) listOf(root) else emptyList()) +
            (if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), id) } else emptyList())

    /** What another user does on the server stand-in: a new guest, then each [calls]' api with its params. */
    fun otherUser(vararg calls: Pair<String, Map<String, Any>>) {
        fun post(api: String, params: Map<String, Any>, session: String?): org.json.JSONObject {
            // This calls the server over a plain HttpURLConnection on the test thread; the host is
            // the loopback, so the proxy selector lets it through.
            val connection = java.net.URL(server.Server.url() + api).openConnection() as java.net.HttpURLConnection
            connection.doOutput = true
            session?.let { connection.setRequestProperty("X-Session-Key", it) }
            connection.outputStream.use { out ->
                out.write(params.entries.joinToString("&") { it.key + "=" + java.net.URLEncoder.encode(it.value.toString(), "UTF-8") }.toByteArray())
            }
            return org.json.JSONObject(connection.inputStream.bufferedReader().readText()).getJSONObject("data")
        }
        // The new guest's session key is sent in the X-Session-Key header of every later call, so
        // those calls act as that user and not as the app's user.
        val session = post("v2_2/user/login_as_guest", mapOf("device_type" to "ANDROID"), null)
            .getJSONObject("user_session").getString("session_key")
        calls.forEach { post(it.first, it.second, session) }
    }

    /** Runs [block] while the server stand-in is under maintenance with [message]. */
    fun underMaintenance(message: String, block: () -> Unit) {
        server.Server.maintenance(message)
        try {
            block()
        } finally {
            // finally turns maintenance off even when block throws, so it is never left on for
            // later tests.
            server.Server.maintenance(null)
        }
    }

    /** A finger pulling [view] down from its top, as to refresh a list. */
    fun swipeDown(view: View) {
        val t = android.os.SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) = view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, 100f, y, 0))
        touch(android.view.MotionEvent.ACTION_DOWN, 10f)
        // The finger moves from y = 10 to y = 600 in four steps, at a fixed x of 100 px.
        for (y in listOf(40f, 200f, 400f, 600f)) touch(android.view.MotionEvent.ACTION_MOVE, y)
        touch(android.view.MotionEvent.ACTION_UP, 600f)
        // A pulled SwipeRefreshLayout hands the refresh to its listener when its spinner's animation ends in
        // View.onAnimationEnd, which only drawing calls; Robolectric draws no frames, so the end is given here.
        if (view is androidx.swiperefreshlayout.widget.SwipeRefreshLayout && view.isRefreshing) {
            settle()
            // onAnimationEnd is protected in View, so it is reached through reflection with
            // setAccessible.
            val end = View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }
            (0 until view.childCount).map { view.getChildAt(it) }.filter { it.javaClass.simpleName == "CircleImageView" }.forEach { end.invoke(it) }
        }
    }
}

/**
 * The device's media store as far as saving to the album goes (Robolectric registers no "media" provider):
 * a row for each insert, with the file that the saver writes through the row's uri.
 */
class Album : ContentProvider() {
    /**
     * The thread-safe map and atomic counter give every insert a distinct id starting at 1,
     * whatever thread it comes from.
     */
    private val rows = java.util.concurrent.ConcurrentHashMap<Long, ContentValues>()
    private val ids = java.util.concurrent.atomic.AtomicLong()

    /**
     * Each row's file is cacheDir/album/<id>.jpg. context is null until the provider is attached,
     * so this throws before then.
     */
    private fun file(id: Long) = File(context!!.cacheDir, "album/$id.jpg")

    /** The last picture saved, if any: its row and its file. */
    fun last(): Pair<ContentValues, File>? = rows.keys.maxOrNull()?.let { rows[it]!! to file(it) }

    /** How many pictures were saved. */
    fun count() = rows.size

    override fun onCreate() = true

    /**
     * The row's file takes what the saver writes to the row's uri, handed over as a plain stream: closing a
     * ParcelFileDescriptor under Robolectric needs java.io opened to it, which the test JVM does not do.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // ContentValues(values) copies the given values, so later changes by the caller do not
        // alter the stored row.
        val id = ids.incrementAndGet().also { rows[it] = ContentValues(values) }
        return ContentUris.withAppendedId(uri, id).also {
            // The file and its folder are created only when the row's uri is opened for writing
            // through the shadow resolver's supplier.
            shadowOf(context!!.contentResolver).registerOutputStreamSupplier(it) { file(id).apply { parentFile!!.mkdirs() }.outputStream() }
        }
    }

    /**
     * Returns 1 when the uri's id had a row and 0 otherwise; the id is parsed from the uri's last
     * path segment.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = if (rows.remove(ContentUris.parseId(uri)) != null) 1 else 0

    /**
     * Nothing can be queried from this provider; a query always returns null.
     */
    override fun query(uri: Uri, columns: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null

    override fun getType(uri: Uri) = "image/jpeg"

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

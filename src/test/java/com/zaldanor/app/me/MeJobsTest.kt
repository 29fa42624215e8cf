package com.zaldanor.app.me

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zaldanor.app.LocalServer
import com.zaldanor.app.R
import com.zaldanor.app.view.billing.BillingActivity
import com.zaldanor.app.view.detail.DetailActivity
import com.zaldanor.app.view.main.MainActivity
import com.zaldanor.app.view.main.MeFragment
import com.zaldanor.app.view.main.SplashActivity
import com.zaldanor.app.entity.BaseMultiEntity
import com.zaldanor.app.vm.main.MeViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mirivex.generatedAPI.api.model.Item
import com.zaldanor.app.view.notice.NoticeActivity
import com.zaldanor.app.view.setting.ProfileFragment
import com.zaldanor.app.view.setting.SettingActivity
import com.zaldanor.base.activity.ContainerActivity
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.base.widget.ImageViewerFragment
import com.zaldanor.data.repository.ItemRepository
import com.zaldanor.data.repository.UserRepository
import com.mirivex.generatedAPI.api.enums.PhotoFrom
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import javax.imageio.ImageIO

/**
 * The Me tab (J20, J21) and the notices (J49), from the start through the real views, against the server stand-in.
 * Each test's guest uploads its own photos through the program's ItemRepository.
 */
@RunWith(RobolectricTestRunner::class)
class MeJobsTest {

    companion object {
        lateinit var url: String

        @BeforeClass @JvmStatic
        fun startServer() {
            url = LocalServer.start()
        }
    }

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    private fun idleUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(check())
    }

    private fun views(root: View, id: Int): List<View> =
        (if (root.id == id && root.isShown) listOf(root) else emptyList()) +
            (if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), id) } else emptyList())

    private fun text(root: View, id: Int) = (views(root, id).first() as TextView).text.toString()

    private fun fragments(activity: FragmentActivity): List<Fragment> {
        fun all(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        return all(activity.supportFragmentManager.fragments)
    }

    private fun upload(): Long {
        val file = File.createTempFile("photo", ".png")
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file)
        var id: Long? = null
        ItemRepository.getInstance().uploadFlowerToSave(0.0, 0.0, 0.0, 0.0, file, System.currentTimeMillis(), PhotoFrom.ALBUM, false, true)
            .subscribe { id = it.data!!.item.itemId }
        idleUntil { id != null }
        return id!!
    }

    /** The start (Continue, guest login, config), [photos] uploads, then the Me tab; returns its list. */
    private fun openMe(photos: Int): Pair<MainActivity, RecyclerView> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        fun main(): Boolean {
            next = next?.takeIf { it.component?.className == MainActivity::class.java.name } ?: app.nextStartedActivity
            return next?.component?.className == MainActivity::class.java.name
        }
        // A start after the first one (same process) agrees no more: the splash goes on by itself.
        idleUntil { main() || splash.findViewById<View>(R.id.tv_continue) != null }
        splash.findViewById<View>(R.id.tv_continue)?.performClick()
        idleUntil { main() }
        repeat(photos) { upload() }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        main.findViewById<View>(R.id.tab3).performClick()
        val me = fragments(main).filterIsInstance<MeFragment>().first()
        val rv = me.requireView().findViewById<RecyclerView>(R.id.rv)
        idleUntil { photos(rv) == photos && adapter(rv).data.isNotEmpty() }
        app.clearNextStartedActivities()
        return main to rv
    }

    private fun adapter(rv: RecyclerView) = rv.adapter as BaseQuickAdapter<*, *>

    private fun photos(rv: RecyclerView) = adapter(rv).data.count { (it as BaseMultiEntity).item is Item }

    /** The row of the list's entry [index], below the headers' row, scrolled into view. */
    private fun row(rv: RecyclerView, index: Int): View {
        val position = 1 + index // the headers stack in one row
        rv.scrollToPosition(position)
        idleUntil { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun started(): String? = app.nextStartedActivity?.component?.className

    private fun swipeDown(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        for (y in listOf(40f, 200f, 400f, 600f)) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100f, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100f, 600f, 0))
    }

    /** What another signed-in user does on the stand-in: a new guest, then [api] with [params]. */
    private fun otherUser(vararg calls: Pair<String, Map<String, Any>>) {
        fun post(api: String, params: Map<String, Any>, session: String?): JSONObject {
            val connection = URL(url + api).openConnection() as HttpURLConnection
            connection.doOutput = true
            session?.let { connection.setRequestProperty("X-Session-Key", it) }
            connection.outputStream.use { out ->
                out.write(params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value.toString(), "UTF-8") }.toByteArray())
            }
            return JSONObject(connection.inputStream.bufferedReader().readText()).getJSONObject("data")
        }
        val session = post("v2_2/user/login_as_guest", mapOf("device_type" to "ANDROID"), null)
            .getJSONObject("user_session").getString("session_key")
        calls.forEach { post(it.first, it.second, session) }
    }

    private fun unreadCount(): Int? {
        var count: Int? = -1
        UserRepository.getInstance().profile(AppViewModel.getInstance().user.value!!.userId).subscribe { count = it.data!!.unreadCount }
        idleUntil { count != -1 }
        return count
    }

    @Test
    fun myPhotosGroupedByDayWithCountsAndDetail() {
        val (main, rv) = openMe(2)
        assertEquals(1, adapter(rv).data.count { (it as BaseMultiEntity).item is MeViewModel.YearMonthDay })
        idleUntil { text(rv, R.id.tv_count) == "2" }
        val me = fragments(main).filterIsInstance<MeFragment>().first().requireView()
        assertEquals(AppViewModel.getInstance().user.value!!.nickname, text(me, R.id.toolbar_title))
        row(rv, 1).findViewById<View>(R.id.cv_container).performClick()
        val detail = app.nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component?.className)
        assertEquals(2, detail.getIntExtra("arg_from", 0))
    }

    @Test
    fun meButtonsOpenTheirScreens() {
        val (main, rv) = openMe(0)
        assertTrue(row(rv, 0).findViewById<View>(R.id.bt_picture).isShown)
        rv.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        views(rv, R.id.bt_share).first().performClick()
        assertEquals(Intent.ACTION_CHOOSER, app.nextStartedActivity.action)
        views(rv, R.id.iv_avatar).first().performClick()
        assertEquals(ImageViewerFragment::class.java.name, app.nextStartedActivity.getStringExtra(ContainerActivity.EXTRA_FRAGMENT))
        views(rv, R.id.tv_nickname).first().performClick()
        assertEquals(ProfileFragment::class.java.name, app.nextStartedActivity.getStringExtra(ContainerActivity.EXTRA_FRAGMENT))
        views(rv, R.id.ll_go_premium).first().performClick()
        assertEquals(BillingActivity::class.java.name, started())
    }

    @Test
    fun deletePhotoOnlyAfterConfirm() {
        val (_, rv) = openMe(2)
        row(rv, 1).findViewById<View>(R.id.iv_delete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, photos(rv))
        row(rv, 1).findViewById<View>(R.id.iv_delete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { photos(rv) == 1 }
        rv.scrollToPosition(0)
        idleUntil { text(rv, R.id.tv_count) == "1" }
        var left = -1
        ItemRepository.getInstance().getFootprintItems(AppViewModel.getInstance().user.value!!.userId.toInt(), 0, 15)
            .subscribe { left = it.data!!.items.size }
        idleUntil { left == 1 }
    }

    @Test
    fun noticesOfOthersCommentsAndLikesAreShownOpenedAndRead() {
        openMe(0)
        val id = upload()
        otherUser(
            "v2_2/comment/add_comment" to mapOf("item_id" to id, "content" to "Nice fern"),
            "v2_2/user/collect" to mapOf("type" to "TypeItem", "parameter_id" to id),
        )
        assertEquals(2, unreadCount())
        val notices = Robolectric.buildActivity(NoticeActivity::class.java).setup().get()
        val root = notices.window.decorView
        idleUntil { views(root, R.id.tv_detail).any { (it as TextView).text == "Nice fern" } }
        notices.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp).currentItem = 1
        idleUntil { views(root, R.id.tv_title).any { (it as TextView).text.contains("liked your photo") } }
        notices.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp).currentItem = 0
        shadowOf(Looper.getMainLooper()).idle()
        val row = generateSequence(views(root, R.id.tv_detail).first()) { it.parent as? View }.first { it.parent is RecyclerView }
        assertNotNull(row.background)
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(row.background)
        val detail = app.nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component?.className)
        assertEquals(id, detail.getLongExtra("arg_key_item_id", 0))
        notices.onBackPressed()
        idleUntil { unreadCount() == 0 }
    }
}

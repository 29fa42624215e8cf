/*
 * Covers reporting a feed item, the feedback form opened from settings and profile editing under
 * Robolectric. Each form is reached by clicks on real views, and the intent a click started is
 * built into an activity. The form fragment is found by its class, then filled with fill and given
 * a picture with pickPicture. Results are read back through SettingApi.reports and
 * AdviceApi.advice for the signed-in user, or from the Me tab's nickname and the user AppViewModel
 * holds.
 */
package com.zaldanor.app.setting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zaldanor.app.JobsTest
import com.zaldanor.app.R
import com.zaldanor.app.Ui
import com.zaldanor.app.view.main.MainActivity
import com.zaldanor.app.view.main.MeFragment
import com.zaldanor.app.view.setting.BaseFeedbackFragment
import com.zaldanor.app.view.setting.FeedbackFragment
import com.zaldanor.app.view.setting.ProfileFragment
import com.zaldanor.app.view.setting.SettingActivity
import com.zaldanor.base.activity.ContainerActivity
import com.zaldanor.base.viewmodel.AppViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import server.AdviceApi
import server.SettingApi
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * Reporting an item (J14), the feedback and report forms (J39) and editing the profile (J40), from the start
 * through the real views, against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class FeedbackJobsTest : JobsTest() {

    /**
     * A getter, so the id is read after sign-in rather than when the test object is built.
     */
    private val userId get() = AppViewModel.getInstance().user.value!!.userId

    /**
     * Clicks tab3 on every call and returns MeFragment's current view; requireView throws while
     * the fragment has none.
     */
    private fun meTab(main: MainActivity): View {
        main.findViewById<View>(R.id.tab3).performClick()
        Ui.settle()
        return Ui.fragments(main).filterIsInstance<MeFragment>().first().requireView()
    }

    /** Answers the system picker that [activity] opened with a small picture. */
    private fun pickPicture(activity: FragmentActivity) {
        // Answers the activity's latest startActivityForResult with RESULT_OK and a file Uri, as
        // the system picker would.
        val pick = shadowOf(activity).nextStartedActivityForResult
        val photo = File(activity.cacheDir, "leaf.png").apply { ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", this) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    }

    /**
     * Content and contact are set before the send tap, so one call both fills and sends; repeated
     * calls overwrite the earlier text.
     */
    private fun fill(form: View, content: String, contact: String) {
        form.findViewById<EditText>(R.id.et_content).setText(content)
        form.findViewById<EditText>(R.id.et_contact).setText(contact)
        Thread.sleep(650) // send ignores a second tap within 600 ms
        form.findViewById<View>(R.id.tv_send).performClick()
    }

    @Test
    fun reportAnItemFromTheFeedButNotWithAnEmptyText() {
        val start = Ui.startToMain()
        // The unnamed item is created after the start flow and before MainActivity, so the feed's
        // first row shows it and the report carries its id.
        val id = Ui.unnamedItem()
        val main = Robolectric.buildActivity(MainActivity::class.java, start).setup().get()
        main.findViewById<View>(R.id.tab2).performClick()
        val rv = main.findViewById<RecyclerView>(R.id.rv)
        // Waits until the refresh has ended and the first row is bound, so the tap hits a laid-out
        // item.
        Ui.idleUntil { !main.findViewById<SwipeRefreshLayout>(R.id.srl).isRefreshing && rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.more).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's click listener directly with the report menu item.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.report))
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        val report = Robolectric.buildActivity(ContainerActivity::class.java, Ui.nextStarted(ContainerActivity::class.java)).setup().get()
        val form = Ui.fragments(report).filterIsInstance<BaseFeedbackFragment>().first().requireView()
        assertEquals(report.getString(R.string.report_alert_text_content_error), form.findViewById<Toolbar>(R.id.toolbar).title)

        // Two spaces count as empty: the fill_content toast shows, and the single report checked
        // later proves nothing was sent.
        fill(form, "  ", "me@example.com")
        assertEquals(report.getString(R.string.feedback_text_fill_content), ShadowToast.getTextOfLatestToast())
        fill(form, "Not a plant at all", "me@example.com")
        Ui.idleUntil { report.isFinishing }
        val sent = SettingApi.reports(userId)
        assertEquals(1, sent.length())
        val expected = mapOf("reason" to "TypeContentError", "item_id" to id, "des" to "Not a plant at all", "contact" to "me@example.com")
        expected.forEach { (key, value) -> assertEquals(value, sent.getJSONObject(0).get(key)) }
    }

    @Test
    fun feedbackFromSettingsWithAPictureInTheBucket() {
        val main = Ui.main()
        val me = meTab(main)
        // performIdentifierAction runs the toolbar's settings item as a click would.
        me.findViewById<View>(R.id.navi_bar).findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.settings, 0)
        val setting = Robolectric.buildActivity(SettingActivity::class.java, Ui.nextStarted(SettingActivity::class.java)).setup().get()
        setting.findViewById<View>(R.id.feedback_item).performClick()
        Ui.settle()
        val form = Ui.fragments(setting).filterIsInstance<FeedbackFragment>().first().requireView()
        // Granted up front so fl_add opens the picker without asking.
        Ui.app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Ui.views(form, R.id.fl_add).first().performClick()
        pickPicture(setting)
        Ui.idleUntil { Ui.views(form, R.id.iv_close).size == 1 }
        fill(form, "The map is slow", "me@example.com")
        // Sent, the form goes back to the settings.
        Ui.idleUntil { Ui.fragments(setting).none { it is FeedbackFragment } }
        val sent = AdviceApi.advice(userId).getJSONObject(0)
        // This form sends the type Normal, unlike the VIP form's VipSupport.
        assertEquals(listOf("Normal", "The map is slow", "me@example.com"), listOf("type", "content", "contact").map { sent.get(it) })
        assertTrue(sent.getJSONArray("image_keys").getString(0).startsWith("production/users/$userId/report/"))
    }

    @Test
    fun editProfileFromTheNicknameShowsTheNewNicknameInTheMeTab() {
        val main = Ui.main()
        // Calls meTab on every read, so after editing it reads the refreshed Me tab rather than a
        // stale view.
        val nickname = { Ui.views(meTab(main), R.id.tv_nickname).first() as TextView }
        nickname().performClick()
        val container = Robolectric.buildActivity(ContainerActivity::class.java, Ui.nextStarted(ContainerActivity::class.java)).setup().get()
        val form = Ui.fragments(container).filterIsInstance<ProfileFragment>().first().requireView()
        Ui.app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        form.findViewById<View>(R.id.iv_avatar).performClick()
        pickPicture(container)
        form.findViewById<EditText>(R.id.et_nickname).setText("Fern Lover")
        // Saving finishes the container; the new nickname in the Me tab and a headImgUrl starting
        // with url show that both edits were applied.
        form.findViewById<View>(R.id.tv_save).performClick()
        Ui.idleUntil { container.isFinishing }
        assertEquals("Fern Lover", nickname().text.toString())
        assertTrue(AppViewModel.getInstance().user.value!!.headImgUrl.startsWith(url))
    }
}

/*
 * Drives the Me tab and the notices screen end to end under Robolectric, using the views the app
 * really builds. Each test signs in through the start flow and uploads its own photos with upload.
 * It then builds MainActivity on the intent that flow returned and switches to the third tab.
 * Helpers read the tab's RecyclerView through its BaseQuickAdapter: photos counts only the entries
 * whose item is an Item, and row maps an entry index to the adapter position one past the stacked
 * headers. Tests compare bound views, the intents recorded by app and counts read back through the
 * repositories.
 */
package com.zaldanor.app.me

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zaldanor.app.JobsTest
import com.zaldanor.app.R
import com.zaldanor.app.Ui
import com.zaldanor.app.Ui.app
import com.zaldanor.app.Ui.find
import com.zaldanor.app.Ui.fragments
import com.zaldanor.app.Ui.idleUntil
import com.zaldanor.app.Ui.views
import com.zaldanor.app.view.billing.BillingActivity
import com.zaldanor.app.view.core.CoreActivity
import com.zaldanor.app.view.detail.CommentInputDialog
import com.zaldanor.app.view.detail.DetailActivity
import com.zaldanor.app.view.main.MainActivity
import com.zaldanor.app.view.main.MeFragment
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
import com.mirivex.generatedAPI.api.enums.ResultFrom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The Me tab (J20, J21) and the notices (J49), from the start through the real views, against the server stand-in.
 * Each test's guest uploads its own photos through the program's ItemRepository.
 */
@RunWith(RobolectricTestRunner::class)
class MeJobsTest : JobsTest() {

    /**
     * Reads the first view with this id under root as a TextView; first() throws
     * NoSuchElementException when no such view is bound, so callers wait or scroll before reading.
     */
    private fun text(root: View, id: Int) = (views(root, id).first() as TextView).text.toString()

    /**
     * Writes an 8 by 8 PNG to a temp file and uploads it as the signed-in user. The upload is
     * asynchronous, so the new item id is captured in the subscriber and the test idles until it
     * is set.
     */
    private fun upload(): Long {
        val file = File.createTempFile("photo", ".png")
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file)
        var id: Long? = null
        // If the reply carries no data, the !! throws inside the subscriber and id is never set.
        ItemRepository.getInstance().uploadFlowerToSave(0.0, 0.0, 0.0, 0.0, file, System.currentTimeMillis(), PhotoFrom.ALBUM, false, true)
            .subscribe { id = it.data!!.item.itemId }
        idleUntil { id != null }
        return id!!
    }

    /** The start (Continue, guest login, config), [photos] uploads, then the Me tab; returns its list. */
    private fun openMe(photos: Int): Pair<MainActivity, RecyclerView> {
        // The start flow runs first so the uploads belong to its signed-in user. Its returned
        // intent is only used to build MainActivity afterwards, so the Me list loads with every
        // photo already uploaded.
        val next = Ui.startToMain()
        repeat(photos) { upload() }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        main.findViewById<View>(R.id.tab3).performClick()
        val rv = me(main).findViewById<RecyclerView>(R.id.rv)
        // Both conditions are needed. With photos at 0 the first one holds from the start, so the
        // non-empty check is what shows the list has loaded its header entries.
        idleUntil { photos(rv) == photos && adapter(rv).data.isNotEmpty() }
        // Drops intents started while the tab was opening, so the first started() in a test sees
        // only what its own click launched.
        app.clearNextStartedActivities()
        return main to rv
    }

    /**
     * requireView throws while MeFragment has no view, so this is only called after the tab was
     * clicked.
     */
    private fun me(main: MainActivity) = fragments(main).filterIsInstance<MeFragment>().first().requireView()

    /**
     * Star projections let data be read without knowing the adapter's entity or holder types.
     */
    private fun adapter(rv: RecyclerView) = rv.adapter as BaseQuickAdapter<*, *>

    /**
     * Counts only the entries whose item is an Item; entries holding other types, such as
     * MeViewModel.YearMonthDay, are left out.
     */
    private fun photos(rv: RecyclerView) = adapter(rv).data.count { (it as BaseMultiEntity).item is Item }

    /** The row of the list's entry [index], below the headers' row, scrolled into view. */
    private fun row(rv: RecyclerView, index: Int): View {
        // Example: index 1 maps to adapter position 2.
        val position = 1 + index // the headers stack in one row
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the list is scrolled first and the test idles until the holder is bound.
        rv.scrollToPosition(position)
        idleUntil { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Null when nothing was started; only the class name is compared, so extras and actions are
     * not checked here.
     */
    private fun started(): String? = app.nextStartedActivity?.component?.className

    private fun unreadCount(): Int? {
        // -1 differs from both a real count and a null count in the reply, so the wait below can
        // tell "no reply yet" from any reply, including one without a count.
        var count: Int? = -1
        // user.value!! requires a signed-in user.
        UserRepository.getInstance().profile(AppViewModel.getInstance().user.value!!.userId).subscribe { count = it.data!!.unreadCount }
        idleUntil { count != -1 }
        return count
    }

    @Test
    fun myPhotosGroupedByDayWithCountsRefreshedByAPullAndDetail() {
        val (main, rv) = openMe(2)
        // Both uploads are stamped with the current time, so they fall on one day and the list
        // holds exactly one YearMonthDay entry.
        assertEquals(1, adapter(rv).data.count { (it as BaseMultiEntity).item is MeViewModel.YearMonthDay })
        // tv_count is bound after the data arrives, so the test waits for the text instead of
        // asserting it at once.
        idleUntil { text(rv, R.id.tv_count) == "2" }
        assertEquals(AppViewModel.getInstance().user.value!!.nickname, text(me(main), R.id.toolbar_title))
        upload() // a photo taken meanwhile shows after a pull, once the list has done loading
        val srl = me(main).findViewById<SwipeRefreshLayout>(R.id.srl)
        idleUntil { srl.isEnabled }
        Ui.swipeDown(srl)
        // Checked right after the swipe and before any idling, so it shows the pull itself started
        // a refresh.
        assertTrue(srl.isRefreshing)
        idleUntil { photos(rv) == 3 && text(rv, R.id.tv_count) == "3" }
        // row(rv, 1) is adapter position 2.
        row(rv, 1).findViewById<View>(R.id.cv_container).performClick()
        val detail = app.nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component?.className)
        // 0 is only the default for a missing extra, so a detail started without arg_from fails
        // this check.
        assertEquals(2, detail.getIntExtra("arg_from", 0))
    }

    @Test
    fun meButtonsOpenTheirScreens() {
        // With 0 photos, openMe waits only until the adapter has data.
        val (main, rv) = openMe(0)
        // with no photos: take one, once the camera is allowed as the user allows it
        row(rv, 0).findViewById<View>(R.id.bt_picture).performClick()
        // The activity's shadow records the request code and permissions the click asked for.
        // Granting them on app and replaying onRequestPermissionsResult with an all-zero result
        // array, where PERMISSION_GRANTED is 0, acts as the user allowing the camera.
        val asked = shadowOf(main).lastRequestedPermission
        app.grantPermissions(*asked.requestedPermissions)
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        assertEquals(CoreActivity::class.java.name, started())
        // The first ActionMenuItemView in the tab is expected to open SettingActivity.
        find(me(main), ActionMenuItemView::class.java)!!.performClick()
        assertEquals(SettingActivity::class.java.name, started())
        // The header views below sit in the list's first row. They are found only while that row
        // is bound, so the list is scrolled back and the main looper idled before looking them up.
        rv.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        views(rv, R.id.bt_share).first().performClick()
        // Sharing goes through a chooser, so only the action is checked, not the target app.
        assertEquals(Intent.ACTION_CHOOSER, app.nextStartedActivity.action)
        views(rv, R.id.iv_avatar).first().performClick()
        // The avatar and nickname screens open as fragments inside ContainerActivity, so the
        // fragment class name in EXTRA_FRAGMENT identifies which screen opened.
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
        // cancel closes the dialog without pressing a button; after idling, the list still holds 2
        // photos, so deleting waits for the positive button.
        ShadowAlertDialog.getLatestAlertDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, photos(rv))
        row(rv, 1).findViewById<View>(R.id.iv_delete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { photos(rv) == 1 }
        // tv_count sits in the header row, scrolled back into view before it is read.
        rv.scrollToPosition(0)
        idleUntil { text(rv, R.id.tv_count) == "1" }
        var left = -1
        // Cross-checks through getFootprintItems, with the arguments 0 and 15, that the repository
        // also returns a single item, not only the list. userId is converted to Int for this call.
        ItemRepository.getInstance().getFootprintItems(AppViewModel.getInstance().user.value!!.userId.toInt(), 0, 15)
            .subscribe { left = it.data!!.items.size }
        idleUntil { left == 1 }
    }

    @Test
    @Config(qualifiers = "h1600dp") // a screen tall enough for all of the detail's rows
    fun detailOfANamedPhotoShowsItsNamesAndEachCommentOnceAlsoBackFromItsGallery() {
        // The photo is named with identifyFlower, and otherUser comments on it before MainActivity
        // is built, so the detail loads with both already in place.
        val next = Ui.startToMain()
        val id = upload()
        var named = false
        ItemRepository.getInstance().identifyFlower(id, "Dog Rose", "rosa_canina", ResultFrom.RECOGNIZE).subscribe { named = true }
        idleUntil { named }
        Ui.otherUser("v2_2/comment/add_comment" to mapOf("item_id" to id, "content" to "Nice rose"))
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        main.findViewById<View>(R.id.tab3).performClick()
        val rv = me(main).findViewById<RecyclerView>(R.id.rv)
        idleUntil { photos(rv) == 1 }
        row(rv, 1).findViewById<View>(R.id.cv_container).performClick()
        // Robolectric records started activities without launching them, so the recorded intent is
        // used to build DetailActivity.
        val detail = Robolectric.buildActivity(DetailActivity::class.java, app.nextStartedActivity).setup().get()
        val root = detail.window.decorView
        // shown counts comment views with exactly this text, so a comment bound twice counts 2.
        // names sums the children of every ll_scientific_item_container, which shows whether the
        // name rows were added again.
        fun shown(text: String) = views(root, R.id.tv_comment).count { (it as TextView).text == text }
        fun names() = views(root, R.id.ll_scientific_item_container).sumOf { (it as ViewGroup).childCount }
        idleUntil { shown("Nice rose") == 1 }
        // Taken once the first comment is shown, as the baseline the end of the test compares
        // against.
        val rows = names()
        assertTrue(rows > 0)

        // a photo of its gallery, and back
        views(root, R.id.afl).first { (it as ViewGroup).childCount > 0 }.let { (it as ViewGroup).getChildAt(0).performClick() }
        Ui.settle()
        detail.onBackPressedDispatcher.onBackPressed()
        // Waiting for at least one and then settling before asserting exactly one catches a reload
        // that would bind the comment a second time.
        idleUntil { shown("Nice rose") > 0 }
        Ui.settle()
        assertEquals(1, shown("Nice rose"))

        detail.findViewById<View>(R.id.fl_bottom_comment).performClick()
        // Idling runs the fragment transaction that adds CommentInputDialog before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = fragments(detail).filterIsInstance<CommentInputDialog>().first()
        dialog.requireView().findViewById<EditText>(R.id.et_comment).setText("Mine too")
        Thread.sleep(650) // send ignores a second tap within 600 ms
        // Counted before sending so the test can check that exactly one new toast follows.
        val toasts = ShadowToast.shownToastCount()
        dialog.requireView().findViewById<View>(R.id.tv_send).performClick()
        idleUntil { shown("Mine too") > 0 }
        Ui.settle()
        assertEquals(1, shown("Mine too"))
        assertEquals(1, shown("Nice rose"))
        // An unchanged count shows that adding a comment did not add the name rows again.
        assertEquals(rows, names())
        assertEquals(1, ShadowToast.shownToastCount() - toasts)
        // msg_comment_sucess is spelled as in the resources.
        assertEquals(detail.getString(R.string.msg_comment_sucess), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun noticesOfOthersCommentsAndLikesAreShownOpenedAndRead() {
        // Used only to sign in and clear started activities; the returned list is not used.
        openMe(0)
        val id = upload()
        // A comment and a TypeItem collect on the photo, both by another account, give the
        // expected unread count of 2.
        Ui.otherUser(
            "v2_2/comment/add_comment" to mapOf("item_id" to id, "content" to "Nice fern"),
            "v2_2/user/collect" to mapOf("type" to "TypeItem", "parameter_id" to id),
        )
        // unreadCount reads the unread count from the profile reply.
        assertEquals(2, unreadCount())
        // Built without an intent, the way it opens from the launcher side.
        val controller = Robolectric.buildActivity(NoticeActivity::class.java).setup()
        idleUntil { views(controller.get().window.decorView, R.id.tv_detail).any { (it as TextView).text == "Nice fern" } }
        // the device turns: the screen comes back with its pages
        controller.recreate()
        val notices = controller.get()
        val root = notices.window.decorView
        idleUntil { views(root, R.id.tv_detail).any { (it as TextView).text == "Nice fern" } }
        // After switching to page 1, the like's title with "liked your photo" is expected there;
        // page 0 is then shown again for the comment row.
        notices.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp).currentItem = 1
        idleUntil { views(root, R.id.tv_title).any { (it as TextView).text.contains("liked your photo") } }
        notices.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp).currentItem = 0
        shadowOf(Looper.getMainLooper()).idle()
        // Walks up from the first tv_detail through its parents to the view whose parent is the
        // RecyclerView, the whole row; first throws if no ancestor qualifies.
        val row = generateSequence(views(root, R.id.tv_detail).first()) { it.parent as? View }.first { it.parent is RecyclerView }
        // A background on the row marks it unread; after the click and idling it is expected to be
        // null.
        assertNotNull(row.background)
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(row.background)
        val detail = app.nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component?.className)
        // 0 is only the default for a missing extra, so the detail must carry the photo's own id.
        assertEquals(id, detail.getLongExtra("arg_key_item_id", 0))
        notices.onBackPressed()
        // unreadCount runs a new profile request each time the condition is checked, until the
        // count reported back is 0 after leaving the notices.
        idleUntil { unreadCount() == 0 }
    }
}

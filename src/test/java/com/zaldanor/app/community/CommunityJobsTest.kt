/*
 * Drives the Community feed and the item detail end to end under Robolectric, starting from the
 * app's real start flow, seeding unnamed items through Ui helpers, then clicking real views and
 * waiting on the main looper. openCommunity and showCommunity build MainActivity, switch to the
 * second tab and wait for the feed's first load to end. row, openDetail, comment and suggest then
 * act on the loaded list or on the dialogs it opens. mainController keeps the latest MainActivity
 * controller so a test can move it through its lifecycle while a detail covers it.
 */
package com.zaldanor.app.community

import android.Manifest
import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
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
import com.zaldanor.app.view.detail.CommentInputDialog
import com.zaldanor.app.view.detail.DetailActivity
import com.zaldanor.app.view.detail.DetailFragment
import com.zaldanor.app.view.main.CommunityFragment
import com.zaldanor.app.view.main.MainActivity
import com.mirivex.generatedAPI.api.model.Item
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The Community tab and the item detail (J10-J15, J27-J29), from the start through the real views,
 * against the server stand-in. Each test's guest uploads its own photos and leaves them unnamed, as the identify
 * flow's "ask the community" does, through the program's ItemRepository.
 */
@RunWith(RobolectricTestRunner::class)
class CommunityJobsTest : JobsTest() {

    @After
    fun restoreServer() {
        // Runs after every test, even a failed one, so a test that pointed the API url property
        // elsewhere cannot leak that into the next test.
        System.setProperty("zaldanor.api.url", url)
    }

    /**
     * Returns the first TextView under root whose text contains the given text as a substring; the
     * tests treat a null result as "not shown".
     */
    private fun text(root: View, text: String) = find(root, TextView::class.java) { it.text.toString().contains(text) }

    /**
     * The start as a user goes through it (Continue, guest login, config), then [photos] unnamed uploads
     * (the last one's id is returned), then the Community tab.
     */
    private fun openCommunity(photos: Int = 1, beforeMain: () -> Unit = {}): Triple<MainActivity, RecyclerView, Long> {
        // The intent the start flow ends with, handed to showCommunity so MainActivity starts as
        // it would after the guest login.
        val next = Ui.startToMain()
        var id = 0L
        // Each upload overwrites id, so the last upload's id is returned; with photos = 0 it stays
        // 0.
        repeat(photos) { id = Ui.unnamedItem() }
        // Runs after the uploads but before MainActivity exists, so a change made here affects the
        // feed's first load and not the uploads.
        beforeMain()
        val (main, rv) = showCommunity(next)
        return Triple(main, rv, id)
    }

    /**
     * Set anew by every showCommunity call, so it always holds the most recently built
     * MainActivity; reading it before any call throws UninitializedPropertyAccessException.
     */
    private lateinit var mainController: ActivityController<MainActivity>

    private fun showCommunity(intent: Intent?): Pair<MainActivity, RecyclerView> {
        mainController = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = mainController.get()
        main.findViewById<View>(R.id.tab2).performClick()
        // first() throws NoSuchElementException if the tab click did not attach a
        // CommunityFragment.
        val community = fragments(main).filterIsInstance<CommunityFragment>().first()
        val rv = community.requireView().findViewById<RecyclerView>(R.id.rv)
        // The refresh indicator goes off once the first load got an answer or an error, so the
        // list or the error view is in place when this returns.
        idleUntil { !community.requireView().findViewById<SwipeRefreshLayout>(R.id.srl).isRefreshing }
        // Drops the activities started during setup, so later nextStartedActivity checks see only
        // what the test's own clicks started.
        app.clearNextStartedActivities()
        return main to rv
    }

    /** The feed row's image tapped: the detail it opens for its result, loaded. */
    private fun openDetail(main: MainActivity, rv: RecyclerView): Pair<DetailActivity, Intent> {
        row(rv).findViewById<View>(R.id.item_image).performClick()
        // The row starts the detail for a result, so its intent comes from the for-result queue;
        // the intent is returned so a test can later deliver the detail's result to the same
        // request.
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        val detail = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        idleUntil { !detail.findViewById<SwipeRefreshLayout>(R.id.srl).isRefreshing }
        return detail to intent
    }

    private fun row(rv: RecyclerView, position: Int = 0): View {
        // A ViewHolder only exists once the adapter has data and a layout pass ran, so this waits
        // for it before the !! below.
        idleUntil { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun comment(activity: FragmentActivity, text: String) {
        // The dialog is a fragment added after the comment icon was clicked and the looper idled;
        // callers must do both first.
        val dialog = fragments(activity).filterIsInstance<CommentInputDialog>().first()
        dialog.requireView().findViewById<EditText>(R.id.et_comment).setText(text)
        // Real time passes here, so each call costs the test about 650 ms.
        Thread.sleep(650) // send ignores a second tap within 600 ms
        dialog.requireView().findViewById<View>(R.id.tv_send).performClick()
    }

    private fun suggest(name: String) {
        // The latest dialog must be the name dialog with the et field that the edit icon or the
        // suggest-name view just opened; any other dialog makes the cast or the !! fail.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.et)!!.setText(name)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work the positive button posted, so its toast or dialog exists before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun feedShowsUnnamedItemsPageByPage() {
        // Twelve uploads against a page of ten: the first load shows exactly 10 rows.
        val (_, rv, newest) = openCommunity(12)
        assertEquals(10, rv.adapter!!.itemCount)
        // Reaching the last loaded row makes the list fetch the next page, which brings the count
        // to 12.
        rv.scrollToPosition(9)
        idleUntil { rv.adapter!!.itemCount >= 12 }
        rv.scrollToPosition(0)
        // The newest upload sits at position 0, so the detail's item id extra must equal the last
        // id openCommunity returned.
        row(rv).findViewById<View>(R.id.item_image).performClick()
        val detail = app.nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component?.className)
        assertEquals(newest, detail.getLongExtra("arg_key_item_id", 0))
    }

    @Test
    fun feedErrorViewReloadsOnceTheServerAnswers() {
        // The url changes only after the upload, so the upload works and the feed's first load
        // fails, leaving the error view with its retry button.
        val (main, rv, _) = openCommunity(1) { System.setProperty("zaldanor.api.url", "http://127.0.0.1:1/") }
        val retry = find(main.window.decorView, View::class.java) { it.id == R.id.btn }
        assertNotNull(retry)
        // Restored before the tap so the retried load can succeed.
        System.setProperty("zaldanor.api.url", url)
        retry!!.performClick()
        idleUntil { rv.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.item_image) != null }
    }

    @Test
    fun likeChangesCountAndStateAndPersists() {
        val (_, rv, _) = openCommunity()
        row(rv).findViewById<View>(R.id.iv_like).performClick()
        idleUntil { text(row(rv), "1 like") != null }
        // A second MainActivity reloads the feed from the server, so seeing "1 like" there shows
        // the like was stored, not only drawn on the row; mainController now points to this new
        // activity.
        val (_, again) = showCommunity(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        assertNotNull(text(row(again), "1 like"))
    }

    @Test
    fun commentIsSentAndShownButAnEmptyOneIsNot() {
        val (main, rv, _) = openCommunity()
        row(rv).findViewById<View>(R.id.iv_comment).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Whitespace only: the dialog refuses it.
        comment(main, "  ")
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog staying attached is how the refused blank comment shows.
        assertTrue(fragments(main).any { it is CommentInputDialog })
        comment(main, "Looks like a fern")
        idleUntil { text(row(rv), "Looks like a fern") != null }

        // while the server is under maintenance nothing is sent, and its message shows on this screen
        Ui.underMaintenance("Back at noon") {
            // Inside the maintenance block the server answers every request with the maintenance
            // message.
            row(rv).findViewById<View>(R.id.iv_comment).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            comment(main, "And a second one")
            idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertNotNull(text(dialog.window!!.decorView, "Back at noon"))
            // Walks the dialog's context chain through each ContextWrapper's baseContext; finding
            // MainActivity there shows the dialog belongs to this screen and not to the
            // application.
            assertTrue(generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === main })
        }
        // Once maintenance ends, the row still lacks the comment, so nothing was stored.
        assertNull(text(row(rv), "And a second one"))
    }

    @Test
    fun commentWithAPhotoUploadsItToTheBucketFirst() {
        val (main, rv, _) = openCommunity()
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        row(rv).findViewById<View>(R.id.iv_comment).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        fragments(main).filterIsInstance<CommentInputDialog>().first().requireView().findViewById<View>(R.id.tv_photo).performClick()
        // The photo picker is started for a result; its request intent is needed to deliver the
        // answer.
        val pick = shadowOf(main).nextStartedActivityForResult
        // A 16x16 PNG written to the cache dir serves as the picked image.
        val photo = File(main.cacheDir, "leaf.png").apply { ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", this) }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        comment(main, "With a photo")
        // The " [Picture]" suffix on the row shows the comment was stored together with an image.
        idleUntil { text(row(rv), "With a photo [Picture]") != null }
    }

    @Test
    fun suggestNameThanksButRefusesEmptyAndRepeatedNames() {
        val (_, rv, _) = openCommunity()
        row(rv).findViewById<View>(R.id.iv_edit).performClick()
        // An empty name is refused with the text_failed toast.
        suggest("")
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_failed), ShadowToast.getTextOfLatestToast())
        row(rv).findViewById<View>(R.id.iv_edit).performClick()
        suggest("Fern")
        idleUntil { text(row(rv), "Fern") != null }
        // The thanks dialog follows an accepted suggestion.
        val thanks = ShadowDialog.getLatestDialog()
        assertNotNull(text(thanks.window!!.decorView, RuntimeEnvironment.getApplication().getString(R.string.search_suggest_text_thanks_identification)))
        row(rv).findViewById<View>(R.id.iv_edit).performClick()
        // The same name a second time gets the already-suggested toast instead.
        suggest("Fern")
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_suggest_text_already_suggest), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareFromTheRow() {
        val (_, rv, id) = openCommunity()
        row(rv).findViewById<View>(R.id.iv_share).performClick()
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text holds url followed by share/ and the item id, e.g. id 5 gives the url
        // plus "share/5".
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("${url}share/$id"))
    }

    @Test
    fun detailLikesCommentsDeletesOnlyMyCommentAndVotesForTheResult() {
        val (main, rv, id) = openCommunity()
        // Two requests the detail then loads: a comment "Nice fern" and a suggestion "Fern" on
        // this item; the later missing delete entry shows they are not the guest's own.
        Ui.otherUser(
            "v2_2/comment/add_comment" to mapOf("item_id" to id, "content" to "Nice fern"),
            "v2_2/item/submit_item_suggestion" to mapOf("item_id" to id, "name" to "Fern"),
        )
        val (detail, _) = openDetail(main, rv)
        val root = detail.window.decorView
        // The guest login's name is shown on the detail.
        assertNotNull(text(root, "Guest"))
        detail.findViewById<View>(R.id.fl_bottom_like).performClick()
        idleUntil { detail.findViewById<TextView>(R.id.tv_bottom_like_count).text == "1" }
        detail.findViewById<View>(R.id.fl_bottom_comment).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        comment(detail, "A fern?")
        idleUntil { text(root, "A fern?") != null }
        // A long press on a comment row: copy, and delete on my own comment only.
        fun longPress(comment: String): Menu {
            // Picks the first comment row whose subtree contains the text; the long press opens a
            // popup menu.
            views(root, R.id.root_container).first { text(it, comment) != null }.performLongClick()
            return ShadowPopupMenu.getLatestPopupMenu().menu
        }
        assertNull(longPress("Nice fern").findItem(R.id.delete))
        val menu = longPress("A fern?")
        // Robolectric shows no clickable menu views, so the delete item is handed to the popup's
        // listener directly.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick(menu.findItem(R.id.delete))
        idleUntil { text(root, "A fern?") == null }
        // The other user's suggestion has one vote; the guest's vote raises it to 2.
        views(root, R.id.iv_vote).first().performClick()
        idleUntil { (views(root, R.id.tv_count).first() as TextView).text == "2" }
        // Every change made on the detail is handed back through its result: one like, only "Nice
        // fern" left, two votes.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        val item = shadowOf(detail).resultIntent.getSerializableExtra(DetailFragment.RESULT_ITEM) as Item
        assertEquals(1, item.collectCount)
        assertEquals(listOf("Nice fern"), item.comments.map { it.content })
        assertEquals(2, item.itemSuggestions.single().num)
    }

    @Test
    fun detailSuggestsANameForAnUnknownItemAndTheFeedRowShowsIt() {
        val (main, rv, _) = openCommunity()
        val (detail, intent) = openDetail(main, rv)
        // Pausing and stopping MainActivity lets it be restarted later, as when the detail closes.
        mainController.pause().stop() // covered by the detail
        detail.findViewById<View>(R.id.tv_suggest_name).performClick()
        suggest("Fern")
        idleUntil { text(detail.window.decorView, "Fern") != null }
        assertNotNull(text(ShadowDialog.getLatestDialog().window!!.decorView, RuntimeEnvironment.getApplication().getString(R.string.search_suggest_text_thanks_identification)))
        detail.findViewById<View>(R.id.tv_suggest_name).performClick()
        suggest("Fern")
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_suggest_text_already_suggest), ShadowToast.getTextOfLatestToast())
        // J10: back in the feed, the detail's result updates the row
        detail.finish()
        // The result is delivered between restart and resume, the order in which Android calls
        // onActivityResult before onResume.
        mainController.restart()
        shadowOf(main).receiveResult(intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        mainController.resume()
        // The feed row picks up "Fern" from the result, with no reload.
        idleUntil { text(row(rv), "Fern") != null }
    }

    @Test
    fun detailWithoutAnItemIdToastsAndCloses() {
        // An item id of 0 is the value the detail treats as having no item.
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java).putExtra("arg_key_item_id", 0L)
        val detail = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.error_internal_error)))
        // The detail finishes itself during setup, right after the toast.
        assertTrue(detail.isFinishing)
    }
}

/*
 * Drives the settings pages under Robolectric the way a user reaches them, with the local Server
 * answering the app's requests. meTab taps the third bottom tab. settings fires the Me toolbar's
 * settings item and builds SettingActivity from the Intent that click recorded. open taps a
 * SettingFragment row and returns the root view of the page fragment of the requested type.
 * Ui.settle follows each tap so that fragment transactions have run before the next lookup. The
 * tests share process-wide state: the AppViewModel user, PersistData keys and the Server's last
 * user id per API path.
 */
package com.zaldanor.app.setting

import android.app.AlertDialog
import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zaldanor.app.LocalServer
import com.zaldanor.app.JobsTest
import com.zaldanor.app.R
import com.zaldanor.app.Ui
import com.zaldanor.app.core.CoreJobsTest
import com.zaldanor.app.view.main.MainActivity
import com.zaldanor.app.view.main.MeFragment
import com.zaldanor.app.view.main.RequestRatingDialog
import com.zaldanor.app.view.setting.AboutFragment
import com.zaldanor.app.view.setting.DataManageFragment
import com.zaldanor.app.view.setting.FeedbackFragment
import com.zaldanor.app.view.setting.PrivacyFragment
import com.zaldanor.app.view.setting.SettingActivity
import com.zaldanor.app.view.setting.SettingFragment
import com.zaldanor.base.fragment.WebviewFragment
import com.zaldanor.base.storage.PersistData
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.base.widget.FixedWebView
import com.zaldanor.base.widget.SettingItem
import com.zaldanor.data.repository.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Server
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import java.util.Locale

/**
 * The settings' about, language, rating, privacy, terms and personal data pages (J41-J47), from the start and
 * the Me tab's toolbar menu through the real views, against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SettingJobsTest : JobsTest() {

    /**
     * Returns the MeFragment's root view after its tab is tapped; first() throws
     * NoSuchElementException when no MeFragment was added, so a tab that fails to open stops the
     * test here.
     */
    private fun meTab(main: MainActivity): View {
        main.findViewById<View>(R.id.tab3).performClick()
        Ui.settle()
        return Ui.fragments(main).filterIsInstance<MeFragment>().first().requireView()
    }

    /** The start, the Me tab and its toolbar menu: the settings. */
    private fun settings(main: MainActivity = Ui.main()): SettingActivity {
        // Under Robolectric the menu action only records the start request, so the activity is
        // built here from the Intent that Ui.nextStarted returns for SettingActivity, and setup()
        // drives it through create, start and resume. The default argument lets a test keep the
        // MainActivity it started from, as the language test does to check that it finishes.
        meTab(main).findViewById<View>(R.id.navi_bar).findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.settings, 0)
        return Robolectric.buildActivity(SettingActivity::class.java, Ui.nextStarted(SettingActivity::class.java)).setup().get()
    }

    /** Clicks the settings row [id] and returns the page it shows. */
    private inline fun <reified T : Fragment> open(setting: SettingActivity, id: Int): View {
        // The function is inline so that T is reified and filterIsInstance can select the page
        // type at runtime; the page view is looked up only after Ui.settle, so the new fragment
        // has been added by then.
        Ui.fragments(setting).filterIsInstance<SettingFragment>().first().requireView().findViewById<View>(id).performClick()
        Ui.settle()
        return Ui.fragments(setting).filterIsInstance<T>().first().requireView()
    }

    /**
     * Returns the most recently added DialogFragment, or null when none is added, which the
     * download test uses to show that a refused request opens no form.
     */
    private fun dialog(activity: FragmentActivity) = Ui.fragments(activity).filterIsInstance<DialogFragment>().lastOrNull()

    /**
     * Used for each tap that may repeat an earlier tap of the same control within one test: the
     * rate row in its second round, the delete button after its refused first tap, and the confirm
     * and submit buttons. Thread.sleep waits real time, 50 ms beyond the window.
     */
    private fun clickLater(view: View) {
        Thread.sleep(650) // the control ignores a second tap within 600 ms
        view.performClick()
        Ui.settle()
    }

    /**
     * The data management page has no settings row and is reached from the privacy page's toolbar
     * menu; the activity is returned too because the confirm and email dialogs are its fragments.
     */
    private fun dataManagement(): Pair<SettingActivity, View> {
        val setting = settings()
        val privacy = open<PrivacyFragment>(setting, R.id.privacy_item)
        privacy.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.data_manage, 0)
        Ui.settle()
        return setting to Ui.fragments(setting).filterIsInstance<DataManageFragment>().first().requireView()
    }

    @Test
    fun aboutShowsTheVersionAndContactOpensAMail() {
        val about = open<AboutFragment>(settings(), R.id.about_item)
        // contains rather than equality, so the version may sit inside a longer label; the contact
        // mail must be an ACTION_SEND Intent whose text includes the current user's cid.
        assertTrue(about.findViewById<TextView>(R.id.tv_version).text.contains("1.1.2"))
        about.findViewById<View>(R.id.image_cooperation).performClick()
        val mail = Ui.app.nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains(AppViewModel.getInstance().user.value!!.cid))
    }

    @Test
    fun aPickedLanguageIsStoredAndTheMainScreenStartsAgainInIt() {
        val main = Ui.main()
        val setting = settings(main)
        try {
            // The language row opens a sheet, read as the latest shown dialog; picking Deutsch
            // must close it, finish both MainActivity and SettingActivity, and start a new
            // MainActivity whose configuration, Me tab label and stored key_locale tag are all
            // German.
            Ui.fragments(setting).filterIsInstance<SettingFragment>().first().requireView().findViewById<View>(R.id.set_language).performClick()
            val sheet = ShadowDialog.getLatestDialog()
            Ui.find(sheet.window!!.decorView, SettingItem::class.java) { it.text.toString() == "Deutsch" }!!.performClick()
            assertFalse(sheet.isShowing)
            assertTrue(main.isFinishing && setting.isFinishing)
            val again = Robolectric.buildActivity(MainActivity::class.java, Ui.nextStarted(MainActivity::class.java)).setup().get()
            assertEquals("de", again.resources.configuration.locales[0].language)
            assertEquals("Ich", again.findViewById<TextView>(R.id.tab3).text.toString()) // the Me tab, in German
            assertEquals("de", Locale.forLanguageTag(PersistData.get("key_locale")).language)
        } finally {
            // Runs even when an assertion fails: Locale.setDefault is JVM-wide, so the German
            // default and the stored locale would otherwise carry into the next test.
            LocalServer.cleanInstall()
            Locale.setDefault(Locale.US)
        }
    }

    @Test
    fun rateWithFewStarsGivesFeedbackAndWithManyTheStore() {
        val setting = settings()
        for (stars in listOf(2f, 4f)) {
            clickLater(Ui.fragments(setting).filterIsInstance<SettingFragment>().first().requireView().findViewById(R.id.rate_item))
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            dialog.findViewById<RatingBar>(R.id.rb).rating = stars
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            Ui.settle()
            if (stars < 3) {
                assertTrue(Ui.fragments(setting).any { it is FeedbackFragment && it.isResumed })
                setting.onBackPressedDispatcher.onBackPressed()
                Ui.settle()
            }
        }
        assertEquals("market://details?id=" + setting.packageName, Ui.app.nextStartedActivity.dataString)
    }

    /** The main screen opened again and its Me tab showing [count] photos; the rating prompt it shows, if any. */
    private fun ratingPrompt(start: Intent, count: Int): Any? {
        // Builds a new MainActivity from the same start Intent so the Me tab reloads; waiting
        // until a tv_count view shows exactly count ensures the count has arrived before a prompt
        // is looked for. A RequestRatingDialog fragment is returned first, else the latest
        // AlertDialog if it is still showing, else null.
        val main = Robolectric.buildActivity(MainActivity::class.java, start).setup().get()
        val me = meTab(main)
        Ui.idleUntil { Ui.views(me, R.id.tv_count).any { (it as TextView).text.toString() == "$count" } }
        Ui.settle()
        return Ui.fragments(main).filterIsInstance<RequestRatingDialog>().firstOrNull()
            ?: ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [CoreJobsTest.ShotCamera::class])
    fun threeIdentificationsAskForStarsTenUploadsForARatingEachAtMostOnceAWeek() {
        // Traced: three shots give a count of 3 and the stars AlertDialog, which its negative
        // button declines. A fourth shot at count 4 shows nothing. The last-shown time is then set
        // back 8 × 86,400,000 = 691,200,000 ms, more than a week's 604,800,000 ms, so at count 10
        // the RequestRatingDialog appears. After its cancel, count 11 shows nothing.
        val start = Ui.startToMain()
        repeat(3) { CoreJobsTest.shoot(CoreJobsTest.openCore(), CoreJobsTest.photo(it)) }
        val stars = ratingPrompt(start, 3) as AlertDialog
        assertEquals(stars.context.getString(R.string.text_rate_dialog_title), shadowOf(stars).title)
        stars.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        CoreJobsTest.shoot(CoreJobsTest.openCore(), CoreJobsTest.photo(3))
        assertNull(ratingPrompt(start, 4))
        // eight days on, as the app's own clock (not Robolectric's) reads the last prompt's time
        PersistData.set("key_last_shown_to_review", System.currentTimeMillis() - 8 * 86_400_000L)
        // Six calls of Ui.unnamedItem raise the count from 4 to 10, the value ratingPrompt waits
        // for.
        repeat(6) { Ui.unnamedItem() }
        (ratingPrompt(start, 10) as RequestRatingDialog).requireView().findViewById<View>(R.id.tv_cancel).performClick()
        Ui.unnamedItem()
        assertNull(ratingPrompt(start, 11))
    }

    @Test
    fun privacyAgreeAndDisagreeAreStoredAndBackIsBlockedWhileDisagreed() {
        val setting = settings()
        val privacy = open<PrivacyFragment>(setting, R.id.privacy_item)
        assertEquals(AppViewModel.getInstance().appConfig!!.privacyPolicyUrl, shadowOf(privacy.findViewById<FixedWebView>(R.id.vw)).lastLoadedUrl)
        // Disagreeing must store false, show the hint and remove the toolbar's back icon, and the
        // back press below must leave the page resumed; agreeing stores true, and back then
        // removes the page.
        privacy.findViewById<View>(R.id.tv_disagree).performClick()
        assertEquals(false, PersistData.get("key_has_agreed_privacy_policy"))
        assertTrue(privacy.findViewById<View>(R.id.tv_disagree_hint).isShown)
        assertNull(privacy.findViewById<Toolbar>(R.id.toolbar).navigationIcon)
        setting.onBackPressedDispatcher.onBackPressed()
        Ui.settle()
        assertTrue(Ui.fragments(setting).any { it is PrivacyFragment && it.isResumed })
        privacy.findViewById<View>(R.id.tv_agree).performClick()
        assertEquals(true, PersistData.get("key_has_agreed_privacy_policy"))
        setting.onBackPressedDispatcher.onBackPressed()
        Ui.settle()
        assertTrue(Ui.fragments(setting).none { it is PrivacyFragment })
    }

    @Test
    fun termsShowTheConfigsAgreementPage() {
        val terms = open<WebviewFragment>(settings(), R.id.term_item)
        val page = Ui.find(terms, FixedWebView::class.java)!!
        // The expected address is the test server's url plus the page path; the second check opens
        // that URL over HTTP, so the page must also be served with status 200 and an HTML content
        // type.
        assertEquals(url + "clientH5/terms_service_page.html", shadowOf(page).lastLoadedUrl)
        assertEquals(200 to "text/html; charset=utf-8", (URL(shadowOf(page).lastLoadedUrl).openConnection() as HttpURLConnection).let { it.responseCode to it.contentType })
    }

    @Test
    fun deleteAccountOnlyOnceTickedThenANewGuest() {
        val (setting, page) = dataManagement()
        val old = AppViewModel.getInstance().user.value!!.userId
        // The first delete tap comes before the confirm_container tick and must send nothing, so
        // no user id is recorded for the delete path. After the tick, a second tap must delete the
        // old user on the server, finish the activity and leave a different guest user in
        // AppViewModel.
        page.findViewById<View>(R.id.tv_delete_account).performClick()
        Ui.settle()
        val confirm = dialog(setting)!!.requireView()
        clickLater(confirm.findViewById(R.id.tv_delete))
        assertNull(Server.lastUserId("v2_2/user/delete_account"))
        confirm.findViewById<View>(R.id.confirm_container).performClick()
        clickLater(confirm.findViewById(R.id.tv_delete))
        Ui.idleUntil { setting.isFinishing }
        assertEquals(old, Server.lastUserId("v2_2/user/delete_account"))
        assertNotEquals(old, AppViewModel.getInstance().user.value!!.userId)
        var error: Throwable? = null
        // The test completes only once a profile request for the deleted user id ends in an error.
        UserRepository.getInstance().profile(old).subscribe({}, { error = it })
        Ui.idleUntil { error != null }
    }

    @Test
    fun downloadDataWantsAnEmailAndOnlyOnceADay() {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli()) // the framework's "today" is today
        val (setting, page) = dataManagement()
        page.findViewById<View>(R.id.tv_submit_request).performClick()
        Ui.settle()
        val form = dialog(setting)!!
        val email = form.requireView().findViewById<EditText>(R.id.et_email)
        // me@example has no dot after the at sign and must be refused: the invalid-address message
        // dialog appears, the form stays open behind it, and no download request reaches the
        // server.
        email.setText("me@example")
        form.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        Ui.settle()
        assertEquals(setting.getString(R.string.text_invalid_email_address_content),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        assertTrue(form.dialog!!.isShowing)
        assertNull(Server.lastUserId("v2_2/user/download_user_data"))
        email.setText("me@example.com")
        // With a valid address the request is sent and its time is stored under
        // key_last_download_user_data; the wait ends once that value is above the default 0.
        clickLater(form.requireView().findViewById(R.id.tv_confirm))
        Ui.idleUntil { PersistData.get("key_last_download_user_data", 0L) > 0L }
        assertEquals(AppViewModel.getInstance().user.value!!.userId, Server.lastUserId("v2_2/user/download_user_data"))
        form.dismiss()
        // A second request on the same day must be refused with the limit toast and open no form.
        clickLater(page.findViewById(R.id.tv_submit_request))
        assertEquals(setting.getString(R.string.data_management_text_limit_download_data_tip), ShadowToast.getTextOfLatestToast())
        assertNull(dialog(setting))
    }
}

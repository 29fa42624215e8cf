/*
 * Tests the app's start under Robolectric: SplashActivity's chain of login, storage keys and
 * config against the local Server, its consent and privacy prompts, and what MainActivity opens
 * first. StartApi.publish sets a config value on the Server before a launch. After each test,
 * withdraw resets every published value, the api url property and the default locale. started()
 * drains Robolectric's record of started activities, so a test calls it to discard starts it does
 * not check. Every MainActivity built through main is kept in mains so that withdraw can destroy
 * it.
 */
package com.zaldanor.app.start

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.mirivex.generatedAPI.api.model.Item
import com.zaldanor.app.JobsTest
import com.zaldanor.app.R
import com.zaldanor.app.Ui
import com.zaldanor.app.common.util.s3.AwsFileUploader
import com.zaldanor.app.common.util.s3.S3Config
import com.zaldanor.app.common.util.s3.S3Scope
import com.zaldanor.app.common.util.s3.S3Util
import com.zaldanor.app.view.billing.BillingActivity
import com.zaldanor.app.view.main.ForceUpdateDialog
import com.zaldanor.app.view.main.MainActivity
import com.zaldanor.app.view.main.SplashActivity
import com.zaldanor.app.view.setting.PrivacyFragment
import com.zaldanor.base.activity.ContainerActivity
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.data.events.IdentifyItemEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Server
import server.StartApi
import java.io.File
import java.net.URL
import java.time.Duration
import java.util.Locale

/**
 * Start and consent (J01-J05, J48): the launcher's chain against the server stand-in, the policy
 * popup, the privacy update, the update prompt, the first-launch paywall and the notification prompt.
 */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest : JobsTest() {

    /**
     * Controllers are kept rather than activities because only a controller can drive pause, stop,
     * destroy and recreate.
     */
    private val mains = mutableListOf<ActivityController<MainActivity>>()

    @After
    fun withdraw() {
        mains.forEach { it.pause().stop().destroy() }
        cleanInstall()
        listOf("privacy_policy_version", "app_version_type", "enable_init_vip_page").forEach { StartApi.publish(it, null) }
        System.setProperty("zaldanor.api.url", url)
        Locale.setDefault(Locale.US)
    }

    /**
     * False both when the view is absent and when it or an ancestor is not shown.
     */
    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id)?.isShown == true

    /**
     * generateSequence stops at the first null, so this returns every start recorded since the
     * last call and leaves the record empty.
     */
    private fun started(): List<Intent> = generateSequence { Ui.app.nextStartedActivity }.toList()

    private fun launch(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun main(intent: Intent = Ui.startToMain()): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).also { mains += it }.setup().get()

    /**
     * The cast gives null when no fragment has the tag, and throws ClassCastException if the tag
     * belongs to another fragment type.
     */
    private fun dialog(activity: FragmentActivity, tag: String) =
        activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    @Test
    fun j01FirstLaunchLogsInGetsS3KeysAndConfigAndReportsTheAdIdThenLaterStartsGoStraightToMain() {
        // Read before the launch so that the wait below can require a key different from any left
        // over, showing that this launch fetched one.
        val oldKey = S3Util.getInstance().getAwsCredentials()?.awsAccessKeyId
        val splash = launch()
        Ui.idleUntil { shown(splash, R.id.tv_continue) }
        val userId = AppViewModel.getInstance().user.value!!.userId
        Ui.idleUntil { StartApi.advertisingId(userId) != null }

        // the keys the server gave out let this user upload to the bucket, which serves the file back
        val file = File(splash.cacheDir, "probe.jpg").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        // The probe holds 3000 bytes counting 0 to 255 and wrapping, since toByte keeps the low
        // eight bits: byte 300 is 300 − 256 = 44. onError stores an empty string, so the wait ends
        // and the prefix check fails.
        var uploaded: String? = null
        Ui.idleUntil { S3Util.getInstance().getAwsCredentials()?.awsAccessKeyId.let { it != null && it != oldKey } }
        assertEquals(userId, Server.lastUserId("v2_2/config/get_aws_credential"))
        AwsFileUploader.uploadFile(file.path, S3Config.getObjectKey(S3Scope.FLOWER), object : AwsFileUploader.ResultListener {
            override fun onSuccess(url: String) { uploaded = url }
            override fun onError(msg: String) { uploaded = "" }
        })
        Ui.idleUntil { uploaded != null }
        // The upload must land under this user's flower folder of the bucket on the test server,
        // and fetching the returned URL must give back the same bytes.
        assertTrue(uploaded!!.startsWith(url + S3Config.BUCKET_NAME + "/production/users/$userId/flower/"))
        assertArrayEquals(file.readBytes(), URL(uploaded).readBytes())

        splash.findViewById<View>(R.id.tv_continue).performClick()
        assertEquals(MainActivity::class.java.name, started().single().component?.className)
        // A second launch after consent must go straight on to MainActivity; the wait is for any
        // recorded start, and the next line checks that it is the only one.
        launch()
        Ui.idleUntil { Ui.app.peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, started().single().component?.className)
    }

    @Test
    fun j01WhenTheServerIsNotAnsweringTheRetryViewWaitsAndItsRetryGoesOn() {
        // The api url property points away from the Server, so the chain fails and ic_empty shows
        // instead of the continue button. Restoring the url before tapping btn shows that the
        // retry runs the chain again.
        System.setProperty("zaldanor.api.url", "http://127.0.0.1:1/")
        val splash = launch()
        Ui.idleUntil { shown(splash, R.id.ic_empty) }
        assertFalse(shown(splash, R.id.tv_continue))
        System.setProperty("zaldanor.api.url", url)
        splash.findViewById<View>(R.id.btn).performClick()
        Ui.idleUntil { shown(splash, R.id.tv_continue) }
        assertFalse(shown(splash, R.id.ic_empty))
    }

    @Test
    fun j01WhileTheServerIsUnderMaintenanceItsMessageShowsOnTheSplash() {
        Ui.underMaintenance("Back at noon") {
            val splash = launch()
            // The maintenance message must come in an AlertDialog, and unwrapping the dialog's
            // context through ContextWrapper.baseContext must reach the splash itself.
            Ui.idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertNotNull(Ui.find(dialog.window!!.decorView, TextView::class.java) { it.text == "Back at noon" })
            assertTrue(generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === splash })
        }
    }

    @Test
    fun j02PolicyPopupLinksOpenTheTermsPageAndThePrivacyPolicyAndBackStays() {
        val splash = launch()
        Ui.idleUntil { shown(splash, R.id.tv_continue) }
        // Back while the policy popup shows must neither close it nor finish the splash.
        splash.onBackPressedDispatcher.onBackPressed()
        assertTrue(shown(splash, R.id.tv_continue) && !splash.isFinishing)

        val tv = splash.findViewById<TextView>(R.id.tv_splash_tap_to_continue)
        val text = tv.text as Spanned
        // Finds the one ClickableSpan that starts where the keyword string first occurs in the
        // text; single throws when none or several start there.
        fun link(keyword: Int) = text.getSpans(0, text.length, ClickableSpan::class.java)
            .single { text.getSpanStart(it) == text.indexOf(splash.getString(keyword)) }
        link(R.string.text_splash_keyword_terms_of_use).onClick(tv)
        // The terms link opens ContainerActivity with the config's agreement URL in its argument
        // bundle.
        val terms = started().single()
        assertEquals(ContainerActivity::class.java.name, terms.component?.className)
        assertEquals(AppViewModel.getInstance().appConfig?.agreementUrl,
            terms.getBundleExtra(ContainerActivity.EXTRA_ARGS)?.getString("__extra_key_url"))

        link(R.string.text_splash_keyword_privacy_policy).onClick(tv)
        // Idling the main looper lets the navigation run, after which PrivacyFragment must be the
        // nav host's primary fragment.
        shadowOf(Looper.getMainLooper()).idle()
        val host = splash.supportFragmentManager.findFragmentById(R.id.splash_nav_host_fragment)!!
        assertTrue(host.childFragmentManager.primaryNavigationFragment is PrivacyFragment)
    }

    @Test
    fun j03PrivacyUpdateAsksAgainForANewerPolicyAndDisagreeOnlyExplains() {
        // startToMain first makes this a later start, and publishing policy version 20210301 then
        // makes the splash ask again. Disagree shows only the sorry dialog and starts nothing;
        // agree starts MainActivity and stores the new version.
        Ui.startToMain()
        StartApi.publish("privacy_policy_version", 20210301)
        val splash = launch()
        Ui.idleUntil { shown(splash, R.id.tv_agree) }

        splash.findViewById<View>(R.id.tv_disagree).performClick()
        val sorry = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(sorry.isShowing)
        assertEquals(splash.getString(R.string.privacy_policy_text_sorry), shadowOf(sorry).message.toString())
        sorry.dismiss()
        assertTrue(shown(splash, R.id.tv_agree) && started().isEmpty())

        splash.findViewById<View>(R.id.tv_agree).performClick()
        assertEquals(MainActivity::class.java.name, started().single().component?.className)
        assertEquals(20210301, SplashActivity.getPolicyVersion())
    }

    @Test
    fun j04UpdatePromptIsForcedForType1AndOptionalFor0AndOpensTheMarket() {
        // For type 1 the prompt cannot be cancelled and hides its description. It also stays added
        // after its update button opens the market page, and after recreate the restored
        // ForceUpdateDialog is still not cancellable. Type 0 then gives a cancellable offer that
        // its update button removes once the looper has run.
        StartApi.publish("app_version_type", 1)
        val forced = main()
        // Discards the starts made on opening main, so the market Intent below is the only one.
        started()
        val dialog = dialog(forced, "force_update_dialog")!!
        assertFalse(dialog.isCancelable)
        assertFalse(dialog.requireView().findViewById<View>(R.id.tv_description).isShown)
        dialog.requireView().findViewById<View>(R.id.tv_update).performClick()
        val market = started().single()
        assertEquals("market://details?id=" + forced.packageName, market.dataString)
        assertTrue(dialog.isAdded)
        // the device turns: the dialog it brings back is as forced
        mains.last().recreate()
        val again = mains.last().get().supportFragmentManager.fragments.filterIsInstance<ForceUpdateDialog>()
        assertTrue(again.isNotEmpty() && again.none { it.isCancelable })

        StartApi.publish("app_version_type", 0)
        val optional = main()
        started()
        val offer = dialog(optional, "force_update_dialog")!!
        assertTrue(offer.isCancelable)
        offer.requireView().findViewById<View>(R.id.tv_update).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(offer.isAdded)
    }

    @Test
    fun j05FirstLaunchPaywallOpensOnceOrEveryLaunchWhenConfiguredButNotForChineseOutsideCn() {
        // The same start Intent is used twice: the first MainActivity opens billing from
        // First_Launch and the second opens nothing. With enable_init_vip_page true, a fresh start
        // opens billing again, but under Locale.TAIWAN nothing opens, although the flag is still
        // on.
        val mainIntent = Ui.startToMain()
        main(mainIntent)
        val billing = started().single()
        assertEquals(BillingActivity::class.java.name, billing.component?.className)
        assertEquals("First_Launch", billing.getStringExtra("extra_from"))
        main(mainIntent)
        assertTrue(started().isEmpty())

        StartApi.publish("enable_init_vip_page", true)
        main(Ui.startToMain())
        assertEquals(BillingActivity::class.java.name, started().single().component?.className)

        Locale.setDefault(Locale.TAIWAN)
        main(mainIntent)
        assertTrue(started().isEmpty())
    }

    @Test
    fun j48NotificationPromptAfterAnUnknownIdentificationAtMostOnceAWeek() {
        val main = main()
        started()
        // Notifications are turned off so the prompt can apply; the event carries an item with
        // status 0 owned by the current user.
        shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val me = AppViewModel.getInstance().user.value!!
        val unknown = Item(JSONObject().put("item_id", 1).put("status", 0).put("upload_date", System.currentTimeMillis())
            .put("owner", JSONObject().put("user_id", me.userId).put("nickname", me.nickname)))
        EventBus.getDefault().post(IdentifyItemEvent(unknown))
        Ui.idleUntil { dialog(main, "notification_setting_dialog")?.isResumed == true }
        dialog(main, "notification_setting_dialog")!!.requireView().findViewById<View>(R.id.tv_allow).performClick()
        // Allow must open this app's page in the system settings, addressed as package: plus the
        // package name.
        val settings = started().single()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + main.packageName, settings.dataString)

        shadowOf(Looper.getMainLooper()).idle()
        // The same event again must not bring the prompt back: real time and looper time both move
        // on 500 ms, so a delayed show would have run before the check.
        EventBus.getDefault().post(IdentifyItemEvent(unknown))
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertNull(dialog(main, "notification_setting_dialog"))
    }
}

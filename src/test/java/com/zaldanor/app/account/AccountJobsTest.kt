/*
 * Job tests for the account screens, reached as a user reaches them: account taps the Me tab's
 * toolbar item and then the Settings account row, building each activity from the intent it
 * starts. Accounts exist beforehand through register. Each test types and taps with submit, reads
 * the resulting alert with dialog, and checks the signed-in state with signedIn on both the view
 * model and the AccountFragment's views. mailed captures the verification code the server prints.
 */
package com.zaldanor.app.account

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.zaldanor.app.JobsTest
import com.zaldanor.app.R
import com.zaldanor.app.Ui
import com.zaldanor.app.view.account.AccountActivity
import com.zaldanor.app.view.account.AccountFragment
import com.zaldanor.app.view.account.LoginFragment
import com.zaldanor.app.view.account.ResetPasswordFragment
import com.zaldanor.app.view.account.SignUpFragment
import com.zaldanor.app.view.billing.BillingActivity
import com.zaldanor.app.view.main.MainActivity
import com.zaldanor.app.view.main.MeFragment
import com.zaldanor.app.view.setting.SettingActivity
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.data.repository.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Server
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

/**
 * The account (J35-J38): the Me tab's toolbar menu, Settings' account row, then sign in, sign up, a forgotten
 * password and the account view, through the real views against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : JobsTest() {

    /** From [main]'s Me tab, its toolbar's settings item and Settings' account row: the AccountActivity opened. */
    private fun account(main: MainActivity): AccountActivity {
        // tab3 opens the Me tab; settling gives its fragment time to be added before the fragment
        // search below.
        main.findViewById<View>(R.id.tab3).performClick()
        Ui.settle()
        val me = Ui.fragments(main).filterIsInstance<MeFragment>().first()
        // The toolbar sits inside navi_bar, and its id comes from the data module's R class, not
        // the app's.
        val toolbar = me.requireView().findViewById<View>(R.id.navi_bar).findViewById<Toolbar>(com.zaldanor.data.R.id.toolbar)
        // The first shown action item in the toolbar is taken to be the settings item.
        Ui.find(toolbar, ActionMenuItemView::class.java)!!.performClick()
        val setting = Robolectric.buildActivity(SettingActivity::class.java, Ui.nextStarted(SettingActivity::class.java)).setup().get()
        Ui.settle()
        setting.findViewById<View>(R.id.account_item).performClick()
        val account = Robolectric.buildActivity(AccountActivity::class.java, Ui.nextStarted(AccountActivity::class.java)).setup().get()
        Ui.settle()
        return account
    }

    /**
     * Nested fragments count too, but only a resumed one is returned, so a fragment that is added
     * but paused or stopped is ignored.
     */
    private inline fun <reified T : Fragment> shown(activity: FragmentActivity): T? =
        Ui.fragments(activity).filterIsInstance<T>().firstOrNull { it.isResumed }

    /** Types [texts] into the shown fields with [ids], then taps [button] (past its 600 ms double-tap guard). */
    private fun submit(activity: FragmentActivity, button: Int, vararg texts: Pair<Int, String>) {
        val root = activity.window.decorView
        // single() fails the test when no shown field, or more than one, has the id, so a wrong
        // page shows up at once.
        texts.forEach { (id, text) -> (Ui.views(root, id).single() as EditText).setText(text) }
        // This sleeps in real time rather than idling the looper, which leaves a 50 ms margin over
        // the guard.
        Thread.sleep(650)
        Ui.views(root, button).single().performClick()
    }

    /**
     * Tests wait on this index to tell which page of a multi-page flow is in front.
     */
    private fun page(activity: FragmentActivity) = (Ui.views(activity.window.decorView, R.id.vp).single() as ViewPager).currentItem

    /** The title of the dialog that shows next, which is then closed. */
    private fun dialog(): String {
        // The wait is for the newest dialog to be a showing AlertDialog, so an older, closed
        // dialog is not read a second time.
        Ui.idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val title = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
        // The positive button closes the dialog, so the next submit reaches the screen beneath it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Ui.settle()
        return title
    }

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** An account someone else made on the server, through the program's own sign-up call. */
    private fun register(email: String, password: String) {
        var done = false
        // subscribe passes only a success handler, so an error never sets done and the wait below
        // times out.
        UserRepository.getInstance().loginWithEmail(true, email, password).subscribe { done = true }
        Ui.idleUntil { done }
    }

    private fun signedIn(account: AccountActivity, email: String) {
        // The login result reaches the screen asynchronously, so the test first waits for the
        // account fragment to be resumed.
        Ui.idleUntil { shown<AccountFragment>(account) != null }
        assertEquals(email, AppViewModel.getInstance().user.value!!.contactEmail)
        assertFalse(AppViewModel.getInstance().guest)
        val view = shown<AccountFragment>(account)!!.requireView()
        // The nick shown is expected to be the part of the email before the @, and the account
        // name the full email.
        assertEquals(email.substringBefore('@'), view.findViewById<TextView>(R.id.tv_nick).text.toString())
        assertEquals(email, view.findViewById<TextView>(R.id.tv_account_name).text.toString())
    }

    @Test
    fun signInRefreshesSessionCredentialsAndConfigThenShowsTheAccount() {
        register("ann@example.org", "secret1")
        val account = account(Ui.main())
        val guestSession = AppViewModel.getInstance().userSession.sessionKey
        // The email is typed with capitals, yet signedIn expects the lower-case address, so
        // sign-in must match the email regardless of case.
        submit(account, R.id.bt_login, R.id.et_email to "Ann@Example.org", R.id.et_password to "secret1")
        signedIn(account, "ann@example.org")
        assertNotEquals(guestSession, AppViewModel.getInstance().userSession.sessionKey)
        val id = AppViewModel.getInstance().user.value!!.userId
        // lastUserId tells which user last called each api, so this waits until both the
        // credentials and the config are fetched again as the signed-in user.
        Ui.idleUntil { Server.lastUserId("v2_2/config/get_aws_credential") == id && Server.lastUserId("v2_2/config/get_app_config") == id }
        // no VIP badge for a user who is not VIP
        assertEquals(View.INVISIBLE, shown<AccountFragment>(account)!!.requireView().findViewById<View>(R.id.v_background).visibility)
        val session = AppViewModel.getInstance().userSession.sessionKey
        signedIn(account(Ui.main()), "ann@example.org") // a new start from the launcher keeps the account
        // The key is unchanged after the second start, so the start reuses the stored session
        // instead of logging in again.
        assertEquals(session, AppViewModel.getInstance().userSession.sessionKey)
    }

    @Test
    fun signInChecksTheInputAndAWrongPasswordGetsItsDialog() {
        register("bob@example.org", "secret1")
        val account = account(Ui.main())
        // Checks run in this order: a malformed email, an empty password, a refused password, then
        // a wrong one. The fields keep their text, so later submits retype only what changes.
        submit(account, R.id.bt_login, R.id.et_email to "bob@example", R.id.et_password to "secret1")
        assertEquals(string(R.string.text_invalid_email_address_title), dialog())
        submit(account, R.id.bt_login, R.id.et_email to "bob@example.org", R.id.et_password to "")
        assertEquals(string(R.string.text_empty_password_title), dialog())
        submit(account, R.id.bt_login, R.id.et_password to "abc12")
        assertEquals(string(R.string.text_invalid_password_title), dialog())
        submit(account, R.id.bt_login, R.id.et_password to "secret2")
        assertEquals(string(R.string.text_wrong_password_title), dialog())
        // An unknown email gets the same dialog as a wrong password.
        submit(account, R.id.bt_login, R.id.et_email to "nobody@example.org", R.id.et_password to "secret1")
        assertEquals(string(R.string.text_wrong_password_title), dialog())
        // After every refusal the user is still a guest and the login screen stays in front.
        assertTrue(AppViewModel.getInstance().guest)
        assertTrue(shown<LoginFragment>(account) != null)
    }

    @Test
    fun signUpRefusesATakenEmailThenMakesANewAccount() {
        register("cat@example.org", "secret1")
        val account = account(Ui.main())
        // The guest's id is kept to show that sign-up creates a different user rather than
        // renaming the guest.
        val guest = AppViewModel.getInstance().user.value!!.userId
        Ui.views(account.window.decorView, R.id.tv_sign_up).single().performClick()
        Ui.idleUntil { shown<SignUpFragment>(account) != null }
        // The first sign-up page takes the email alone, so a registered email is refused before
        // any password is asked for.
        submit(account, R.id.bt_continue, R.id.et_email to "cat@example.org")
        assertEquals(string(R.string.text_account_exist_title), dialog())
        submit(account, R.id.bt_continue, R.id.et_email to "dan@example.org")
        // A free email moves the pager to the password page, at index 1.
        Ui.idleUntil { page(account) == 1 }
        submit(account, R.id.bt_join, R.id.et_password to "abc12")
        assertEquals(string(R.string.text_invalid_password_title), dialog())
        submit(account, R.id.bt_join, R.id.et_password to "secret1")
        signedIn(account, "dan@example.org")
        assertNotEquals(guest, AppViewModel.getInstance().user.value!!.userId)
    }

    /** Runs [send] and returns the verification code the stand-in then writes to its log. */
    private fun mailed(send: () -> Unit): String {
        // System.out is swapped for a capturing stream with autoflush on, and it is restored in
        // finally even when the wait times out.
        val out = System.out
        val log = ByteArrayOutputStream()
        System.setOut(PrintStream(log, true))
        try {
            send()
            Ui.idleUntil { log.toString().contains("verification code is ") }
        } finally {
            System.setOut(out)
        }
        // The code is the digit run in the first matching line; the match is tied to the one email
        // this test registers.
        return Regex("mail to eve@example.org: your verification code is (\\d+)").find(log.toString())!!.groupValues[1]
    }

    @Test
    fun aForgottenPasswordIsResetWithTheMailedCodeAndSignsIn() {
        register("eve@example.org", "secret1")
        val account = account(Ui.main())
        Ui.views(account.window.decorView, R.id.tv_forgot).single().performClick()
        Ui.idleUntil { shown<ResetPasswordFragment>(account) != null }
        // An unregistered email is refused with the no-account dialog.
        submit(account, R.id.bt_continue, R.id.et_email to "zed@example.org")
        assertEquals(string(R.string.text_no_account_found), dialog())
        val first = mailed { submit(account, R.id.bt_continue, R.id.et_email to "eve@example.org") }
        val send = { Ui.views(account.window.decorView, R.id.tv_send).single() as TextView }
        // Once a code is sent, the resend view is disabled and counts down; " 5\d" accepts 50 to
        // 59 seconds left, allowing for the time the waits took.
        Ui.idleUntil { !send().isEnabled }
        assertTrue(send().text.toString(), send().text.matches(Regex(string(R.string.reset_pwd_text_resend) + " 5\\ds")))
        // the resend waits out its 60 s; a new code replaces the first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(send().isEnabled)
        assertEquals(string(R.string.reset_pwd_text_resend), send().text.toString())
        val code = mailed { send().performClick() }
        // Sending the second code makes the first one invalid.
        submit(account, R.id.bt_verify, R.id.et_code to first)
        assertEquals(string(R.string.text_invalid_verification_title), dialog())
        submit(account, R.id.bt_verify, R.id.et_code to code)
        // Index 2 is the new-password page of the reset pager.
        Ui.idleUntil { page(account) == 2 }
        // The password checks run in this order: empty, refused, mismatched confirmation, and
        // finally a matching pair.
        submit(account, R.id.bt_join, R.id.et_password to "", R.id.et_confirm to "")
        assertEquals(string(R.string.text_empty_password_title), dialog())
        submit(account, R.id.bt_join, R.id.et_password to "new12", R.id.et_confirm to "new12")
        assertEquals(string(R.string.text_invalid_password_title), dialog())
        submit(account, R.id.bt_join, R.id.et_password to "newpass1", R.id.et_confirm to "newpass2")
        assertEquals(string(R.string.text_different_password_title), dialog())
        submit(account, R.id.bt_join, R.id.et_password to "newpass1", R.id.et_confirm to "newpass1")
        // back on the login screen, which signs in with the new password by itself
        signedIn(account, "eve@example.org")
    }

    @Test
    fun theAccountViewShowsTheVipBadgeOfASignedInMember() {
        register("fay@example.org", "secret1")
        val main = Ui.main()
        val account = account(main)
        submit(account, R.id.bt_login, R.id.et_email to "fay@example.org", R.id.et_password to "secret1")
        signedIn(account, "fay@example.org")
        // Finishing the account activity leaves MainActivity in front, where the Home tab is then
        // opened.
        account.finish()
        // the member buys premium from Home, as a user does
        main.findViewById<View>(R.id.tab0).performClick()
        Ui.settle()
        main.findViewById<View>(R.id.go_premium).performClick()
        val billing = Robolectric.buildActivity(BillingActivity::class.java, Ui.nextStarted(BillingActivity::class.java)).setup().get()
        // Two subscriptions go into the store, one per product id chosen by the index it; nanoTime
        // keeps their order ids distinct.
        repeat(2) { BillingClient.addTestPurchase(BillingClient.SkuType.SUBS, Purchase(
            "{\"orderId\":\"GPA.${System.nanoTime()}\",\"productId\":\"${listOf("sub_yearly", "sub_yearly_7dt")[it]}\"}", "signed")) }
        Ui.settle()
        billing.findViewById<View>(R.id.tv_start).performClick()
        Ui.idleUntil { AppViewModel.isVip() }
        BillingClient.clearTestPurchases()
        // Intents started during the purchase are dropped, so the nextStarted calls in account see
        // only the Settings and account starts.
        Ui.app.clearNextStartedActivities()
        // signed in already: the account row opens the account view at once
        val again = account(main)
        signedIn(again, "fay@example.org")
        // v_background is the VIP badge; it is visible for this member, whereas the non-VIP user
        // in the first test sees it invisible.
        assertEquals(View.VISIBLE, shown<AccountFragment>(again)!!.requireView().findViewById<View>(R.id.v_background).visibility)
    }
}

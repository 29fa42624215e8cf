/*
 * Exercises the paywall, restore, the welcome tour, the premium center and the VIP support form
 * under Robolectric. Each test clicks through real views with tap and builds the activities those
 * clicks started with paywall or container. It then asserts on views, on the user AppViewModel
 * holds and on records read back through AdviceApi. Purchases are put into BillingClient's test
 * store before the flow that reads them, and emptyStore clears it after every test. signIn and
 * guest swap the session in AppViewModel, which is how restoring on another device is checked.
 */
package com.zaldanor.app.premium

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.zaldanor.app.JobsTest
import com.zaldanor.app.R
import com.zaldanor.app.Ui
import com.zaldanor.app.view.account.AccountActivity
import com.zaldanor.app.view.billing.BillingActivity
import com.zaldanor.app.view.billing.PremiumCenterFragment
import com.zaldanor.app.view.billing.PremiumFragment
import com.zaldanor.app.view.core.CoreActivity
import com.zaldanor.app.view.gallery.GalleryActivity
import com.zaldanor.app.view.main.MainActivity
import com.zaldanor.app.view.setting.VipSupportFragment
import com.zaldanor.base.activity.ContainerActivity
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.data.repository.UserRepository
import com.mirivex.generatedAPI.api.enums.PaymentProductType
import com.mirivex.generatedAPI.api.model.User
import com.mirivex.generatedAPI.api.model.UserSession
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import server.AdviceApi
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * Premium (J30-J34): the paywall's pages A and B, buying and restoring, the welcome tour, the premium center and
 * a VIP support message, from the start through the real views, against the server stand-in. The store stand-in
 * holds no purchase but those a test gives it.
 */
@RunWith(RobolectricTestRunner::class)
class PremiumJobsTest : JobsTest() {

    /**
     * Runs after every test, so a purchase added to the test store never carries into the next
     * test.
     */
    @After
    fun emptyStore() = BillingClient.clearTestPurchases()

    /**
     * The cast throws when no user is set, so it is read only after a sign-in.
     */
    private val user get() = AppViewModel.getInstance().user.value as User

    private fun tap(view: View) {
        Thread.sleep(650) // past the buttons' 600 ms double-tap guard
        view.performClick()
        Ui.settle()
    }

    /**
     * Finds a plan's price by sku in billing.vm.skuDetailsList. The !! requires the list to have
     * been set, which paywall waits for, and first throws if the store returned no such sku.
     */
    private fun price(billing: BillingActivity, sku: String) = billing.vm.skuDetailsList.value!!.first { it.sku == sku }.price

    private fun container(intent: Intent, fragment: Class<*>): ContainerActivity {
        // The fragment named in the intent is checked before the activity is built. The same
        // intent can be built again, as the welcome tour test does.
        assertEquals(fragment.name, intent.getStringExtra(ContainerActivity.EXTRA_FRAGMENT))
        return Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get().also { Ui.settle() }
    }

    /** The paywall a screen opened, once the store has priced its plans. */
    private fun paywall(): BillingActivity {
        // The list of plans arrives asynchronously, and price needs it, so the paywall is returned
        // only once skuDetailsList is set.
        val billing = Robolectric.buildActivity(BillingActivity::class.java, Ui.nextStarted(BillingActivity::class.java)).setup().get()
        Ui.idleUntil { billing.vm.skuDetailsList.value != null }
        return billing
    }

    /** Restore on [billing] (tv_restore, then the confirmation), the store holding [purchases]. */
    private fun restore(billing: BillingActivity, vararg purchases: Purchase) {
        // Purchases are added as subscriptions before the tap, so the restore finds them; with
        // none given, the restore has nothing to find.
        purchases.forEach { BillingClient.addTestPurchase(BillingClient.SkuType.SUBS, it) }
        tap(billing.findViewById(R.id.tv_restore))
        // Restore asks for confirmation first; only the positive button goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Ui.settle()
    }

    /** Signs in as the program does with a login's reply: another device's account, in this test (guest: a device with no session). */
    private fun signIn(login: Observable<Pair<User, UserSession>>) {
        var done = false
        // The pair is destructured and passed to updateSession, as a login reply is stored; done
        // marks that the reply arrived.
        login.subscribe { (user, session) -> AppViewModel.getInstance().updateSession(user, session); done = true }
        Ui.idleUntil { done }
    }

    private fun guest() {
        AppViewModel.getInstance().clearSession()
        signIn(UserRepository.getInstance().loginAsGuest().map { it.data!!.user to it.data!!.userSession })
    }

    @Test
    fun pageATrialSwitchedOffBuysTheYearlyPlanAndTheUserBecomesVip() {
        val main = Ui.main()
        tap(main.findViewById(R.id.go_premium))
        val billing = paywall()
        val trial = billing.findViewById<SwitchCompat>(R.id.v_checked)
        assertTrue(trial.isChecked) // the config's A/B test (variable 0) starts page A with the free trial
        // Turning the trial off moves page A to the yearly plan: tv_price must then contain the
        // sub_yearly price and tv_start must read text_start_now.
        tap(trial)
        assertTrue(billing.findViewById<TextView>(R.id.tv_price).text.contains(price(billing, "sub_yearly")))
        assertEquals(billing.getString(R.string.text_start_now), billing.findViewById<TextView>(R.id.tv_start).text)
        // Added before tv_start is tapped, so the purchase flow finds a purchase and completes
        // instead of ending cancelled.
        BillingClient.addTestPurchase(BillingClient.SkuType.SUBS, Ui.purchase("sub_yearly"))
        tap(billing.findViewById(R.id.tv_start))
        // On success the paywall opens PremiumFragment in a ContainerActivity, marks the user VIP
        // with product type Year19 and finishes itself.
        container(Ui.nextStarted(ContainerActivity::class.java), PremiumFragment::class.java)
        assertTrue(user.vipInfo.isVip)
        assertEquals(PaymentProductType.Year19, user.vipInfo.productType)
        assertTrue(billing.isFinishing)
        tap(Ui.main().findViewById(R.id.go_premium)) // a new start from the launcher: still VIP
        container(Ui.nextStarted(ContainerActivity::class.java), PremiumCenterFragment::class.java)
    }

    @Test
    fun pageBFromAWallpaperCancelledPurchaseChangesNothing() {
        val main = Ui.main()
        tap(main.findViewById(R.id.ll_wallpapers))
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, Ui.nextStarted(GalleryActivity::class.java)).setup().get()
        val list = gallery.findViewById<RecyclerView>(R.id.rv)
        Ui.idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.iv))
        tap(gallery.findViewById(R.id.iv_share)) // not VIP: page B
        val billing = paywall()
        // Page B shows its own scroll view. While the trial is on, the title carries the
        // sub_yearly_7dt price and the price line stays hidden.
        assertTrue(billing.findViewById<View>(R.id.sv_billing_b).isShown)
        val title = billing.findViewById<TextView>(R.id.free_trial_title)
        assertTrue(title.isShown && title.text.contains(price(billing, "sub_yearly_7dt")))
        val priceLine = billing.findViewById<TextView>(R.id.tv_price)
        assertFalse(priceLine.isShown) // no empty price line under the trial title
        val trial = billing.findViewById<View>(R.id.sv_billing_b).findViewById<SwitchCompat>(R.id.v_checked)
        tap(trial)
        // With the trial off, the price line shows vip_buy_money_text_subscribe_year formatted
        // with the sub_yearly price and wrapped in vip_a_text_just_price, and the title hides; the
        // next tap turns the trial back on before buying.
        assertEquals(billing.getString(R.string.vip_a_text_just_price, billing.getString(R.string.vip_buy_money_text_subscribe_year, price(billing, "sub_yearly"))), priceLine.text.toString())
        assertTrue(priceLine.isShown && !title.isShown)
        tap(trial)
        // Cleared so the final null check sees only what tv_start could start.
        Ui.app.clearNextStartedActivities()
        tap(billing.findViewById(R.id.tv_start)) // the store holds nothing: the flow ends cancelled
        // A cancelled flow leaves the user without VIP, keeps the paywall open and starts nothing.
        assertFalse(AppViewModel.isVip())
        assertFalse(billing.isFinishing)
        assertEquals(null, Ui.app.nextStartedActivity)
    }

    @Test
    fun restoreFailsWithNothingToRestoreThenBringsBackTheBuyerOnThisAndAnotherDevice() {
        val main = Ui.main()
        tap(main.findViewById(R.id.go_premium))
        val left = paywall() // a paywall still open behind the one the user buys on
        // With no purchase given, the restore ends in the text_failed toast.
        restore(left)
        assertEquals(left.getString(R.string.text_failed), ShadowToast.getTextOfLatestToast())

        // Kept to show that both later restores bring back this same account.
        val buyer = user.userId
        val bought = Ui.purchase()
        Thread.sleep(650)
        Ui.buyPremium(main, bought)
        restore(left, bought) // the same user: the premium page follows
        container(Ui.nextStarted(ContainerActivity::class.java), PremiumFragment::class.java)
        assertEquals(buyer, user.userId)

        guest() // another device signs in a guest of its own, who restores the purchase
        // The new guest starts without VIP.
        assertFalse(AppViewModel.isVip())
        tap(main.findViewById(R.id.go_premium))
        // Restoring the buyer's purchase on the guest's session switches the user back to the
        // buyer, who is VIP.
        restore(paywall(), bought)
        container(Ui.nextStarted(ContainerActivity::class.java), PremiumFragment::class.java)
        assertEquals(buyer, user.userId)
        assertTrue(AppViewModel.isVip())
    }

    @Test
    fun restoringAPurchaseOfAnEmailAccountOpensTheSignIn() {
        val main = Ui.main()
        // nanoTime makes the address unique, so each run signs in a new email account.
        signIn(UserRepository.getInstance().loginWithEmail(true, "buyer${System.nanoTime()}@example.com", "secret1")
            .map { it.data!!.user to it.data!!.userSession })
        val bought = Ui.purchase()
        Ui.buyPremium(main, bought)
        guest()
        tap(main.findViewById(R.id.go_premium))
        restore(paywall(), bought)
        // The purchase belongs to an email account, so restoring on a guest opens AccountActivity
        // to sign in, and the guest stays without VIP.
        Ui.nextStarted(AccountActivity::class.java)
        assertFalse(AppViewModel.isVip())
    }

    @Test
    fun welcomeTourShowsSevenPagesSkipsAndTakesAPhotoOnceAllowed() {
        // One premium intent is built twice: first to check that Skip finishes the tour, then to
        // walk its pages.
        val premium = Ui.buyPremium(Ui.main())
        val skipped = container(premium, PremiumFragment::class.java)
        tap(skipped.findViewById(R.id.tv_skip))
        assertTrue(skipped.isFinishing)

        val tour = container(premium, PremiumFragment::class.java)
        val pages = tour.findViewById<RecyclerView>(R.id.rv)
        assertEquals(7, pages.adapter!!.itemCount)
        // Position 6 is the last of the seven pages, the one holding ll_take_photo.
        pages.scrollToPosition(6)
        Ui.settle()
        tap(pages.findViewHolderForAdapterPosition(6)!!.itemView.findViewById(R.id.ll_take_photo))
        val asked = shadowOf(tour).lastRequestedPermission
        assertEquals(65289, asked.requestCode)
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.CAMERA))
        // Granting the asked permissions and replaying the result with all grants
        // (PERMISSION_GRANTED is 0) lets the tour start CoreActivity and finish itself.
        Ui.app.grantPermissions(*asked.requestedPermissions)
        tour.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        Ui.nextStarted(CoreActivity::class.java)
        assertTrue(tour.isFinishing)
    }

    /** A VIP's premium center, from Home's go_premium after the purchase. */
    private fun center(): ContainerActivity {
        val main = Ui.main()
        // The purchase makes the user VIP first, so go_premium opens PremiumCenterFragment instead
        // of the paywall.
        Ui.buyPremium(main)
        tap(main.findViewById(R.id.go_premium))
        return container(Ui.nextStarted(ContainerActivity::class.java), PremiumCenterFragment::class.java)
    }

    @Test
    fun premiumCenterShowsSixCardsAndOpensVipSupport() {
        val center = center()
        assertEquals(6, center.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)
        tap(center.findViewById(R.id.ll_vip_support))
        assertEquals(VipSupportFragment::class.java.name, Ui.nextStarted(ContainerActivity::class.java).getStringExtra(ContainerActivity.EXTRA_FRAGMENT))
    }

    @Test
    fun vipSupportSendsNameEmailMessageAndAPictureButNotWithoutEmailOrMessageOrWithABadEmail() {
        tap(center().findViewById(R.id.ll_vip_support))
        val support = container(Ui.nextStarted(ContainerActivity::class.java), VipSupportFragment::class.java)
        // Sets email and message, leaves et_name as set once below, and taps send through tap.
        fun send(email: String, message: String) {
            support.findViewById<EditText>(R.id.et_email).setText(email)
            support.findViewById<EditText>(R.id.et_message).setText(message)
            tap(support.findViewById(R.id.tv_send))
        }
        support.findViewById<EditText>(R.id.et_name).setText("Ada")
        // An empty email and a message of two spaces both give
        // vip_support_text_fill_required_field, so a blank message counts as missing.
        // "ada@example" is rejected with text_invalid_email_address_content.
        send("", "The camera stays black")
        assertEquals(support.getString(R.string.vip_support_text_fill_required_field), ShadowToast.getTextOfLatestToast())
        send("ada@example.com", "  ")
        assertEquals(support.getString(R.string.vip_support_text_fill_required_field), ShadowToast.getTextOfLatestToast())
        send("ada@example", "The camera stays black")
        assertEquals(support.getString(R.string.text_invalid_email_address_content), ShadowToast.getTextOfLatestToast())
        // None of the three rejected sends stored any advice for this user.
        assertEquals(0, AdviceApi.advice(user.userId).length())

        // Granted up front so fl_add opens the picker without asking.
        Ui.app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(Ui.views(support.window.decorView, R.id.fl_add).first())
        // The picker started for a result is answered with RESULT_OK and a file Uri to a 16 by 16
        // PNG in the cache directory.
        val pick = shadowOf(support).nextStartedActivityForResult
        val photo = File(support.cacheDir, "screen.png").apply { ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", this) }
        shadowOf(support).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // One iv_close from the picturefish resources means exactly one picture was attached.
        Ui.idleUntil { Ui.views(support.window.decorView, com.zaldanor.picturefish.R.id.iv_close).size == 1 }
        send("ada@example.com", "The camera stays black")
        // The form finishes once the send succeeded.
        Ui.idleUntil { support.isFinishing }
        val advice = AdviceApi.advice(user.userId)
        assertEquals(1, advice.length())
        val sent = advice.getJSONObject(0)
        val expected = mapOf("type" to "VipSupport", "name" to "Ada", "contact" to "ada@example.com", "content" to "The camera stays black")
        expected.forEach { (key, value) -> assertEquals(value, sent.get(key)) }
        // The image key must lie under this user's report path, which shows the picture was
        // uploaded and its key sent with the message.
        assertTrue(sent.getJSONArray("image_keys").getString(0).startsWith("production/users/${user.userId}/report/"))
    }
}

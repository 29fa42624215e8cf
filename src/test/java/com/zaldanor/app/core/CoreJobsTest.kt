/*
 * Runs the plant identify flow under Robolectric with native graphics, from MainActivity's camera
 * button to the result screens. ShotCamera replaces Camera.takePicture so a shutter press hands
 * the app the JPEG stored in ShotCamera.picture, and photo() draws those JPEGs. openCore walks to
 * MainActivity, registers a back camera, grants permissions, taps the camera button and builds the
 * CoreActivity it started, keeping its controller in controller. shoot sets the picture, presses
 * the shutter and waits until page(), the nav host's current fragment, is an InfoFragment. Tests
 * then assert on core.vm, on dialogs and toasts, and on the feed read through ItemRepository.
 */
package com.zaldanor.app.core

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.mirivex.generatedAPI.api.enums.IdentifyPageCategory
import com.mirivex.generatedAPI.api.model.Item
import com.zaldanor.app.JobsTest
import com.zaldanor.app.R
import com.zaldanor.app.Ui
import com.zaldanor.app.view.core.CoreActivity
import com.zaldanor.app.view.core.CropFragment
import com.zaldanor.app.view.core.InfoFragment
import com.zaldanor.app.view.core.ItemPagerFragment
import com.zaldanor.app.widget.PageableRecyclerView
import com.zaldanor.data.events.IdentifyItemEvent
import com.zaldanor.data.repository.ItemRepository
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * Identifying a plant (J22-J26): from MainActivity's camera button, through the capture, crop,
 * upload and result screens, against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [CoreJobsTest.ShotCamera::class])
class CoreJobsTest : JobsTest() {

    /** The host's back camera: a shot gives the JPEG the test put in [picture]. */
    @Implements(Camera::class)
    class ShotCamera : ShadowCamera() {
        /**
         * Only the jpeg callback is called, with the test's bytes and a null camera; the shutter
         * and raw callbacks never fire.
         */
        @Implementation
        override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
            // The call happens inside takePicture itself, so picture must be set before the
            // shutter is pressed.
            jpeg?.onPictureTaken(picture, null)
        }

        companion object {
            /**
             * Static, so shared by all tests; empty until shoot or a test sets it.
             */
            var picture = ByteArray(0)
        }
    }

    companion object {
        /** A photo of a flower: a disc on a background, or one flat colour when [flat]. */
        fun photo(seed: Int, flat: Boolean = false): ByteArray {
            // A 600x800 picture; the seed changes its colours and disc size, so each test uploads
            // different bytes.
            val bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.rgb(40, 110 + seed, 50))
            // E.g. seed 1 draws a disc of radius 151 in rgb(230, 20, 90); flat skips the disc,
            // leaving one plain colour, which j24NoCandidates relies on to get no candidates.
            if (!flat) canvas.drawCircle(300f, 400f, 150f + seed, Paint().apply { color = Color.rgb(230, 20 * seed, 90) })
            // JPEG at quality 90, the format the jpeg picture callback delivers.
            return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        }

        /** The last CoreActivity that openCore opened. */
        lateinit var controller: ActivityController<CoreActivity>

        /** The start chain to MainActivity, then its camera button; the camera permission as given. */
        fun openCore(cameraGranted: Boolean = true): CoreActivity {
            val main = Ui.main()
            // Camera 0 is registered as back-facing so the capture screen finds a back camera to
            // open.
            ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
            Ui.app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            if (cameraGranted) Ui.app.grantPermissions(Manifest.permission.CAMERA)
            main.findViewById<View>(R.id.camera).performClick()
            if (!cameraGranted) {
                // the user refuses the system's permission dialog
                val request = shadowOf(main).lastRequestedPermission
                // -1 is PackageManager.PERMISSION_DENIED, answered for the same request code
                // MainActivity asked with.
                main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
            }
            // CoreActivity is started even after a refusal; it then shows its access view.
            controller = Robolectric.buildActivity(CoreActivity::class.java, Ui.nextStarted(CoreActivity::class.java)).setup()
            val core = controller.get()
            shadowOf(Looper.getMainLooper()).idle()
            return core
        }

        /**
         * The nav host's child fragments end with the current destination; last() throws if there
         * are none.
         */
        fun CoreActivity.page(): Fragment =
            (supportFragmentManager.findFragmentById(R.id.core_nav_host_fragment) as NavHostFragment).childFragmentManager.fragments.last()

        /** Shoots [picture] in an open CaptureFragment and waits for the result screen. */
        fun shoot(core: CoreActivity, picture: ByteArray): InfoFragment {
            // Set before the click because ShotCamera reads it during the click.
            ShotCamera.picture = picture
            core.findViewById<View>(R.id.btn_shot).performClick()
            Ui.idleUntil { core.page() is InfoFragment }
            return core.page() as InfoFragment
        }
    }

    /** The community feed as the app reads it. */
    private fun feed(): List<Item> {
        var items: List<Item>? = null
        // First page (0) of the unknown category; the callback fills items asynchronously and
        // data!! throws on a response without data.
        ItemRepository.getInstance().getIdentifyItems(0, IdentifyPageCategory.CategoryUnknown).subscribe { items = it.data!!.items }
        Ui.idleUntil { items != null }
        return items!!
    }

    @Test
    fun j22ShotIsUploadedAndIdentified() {
        // The album's entries pair a value with a readable file; the last one is the newest saved
        // picture.
        val album = Ui.album()
        val core = openCore()
        val shot = photo(1)
        val info = shoot(core, shot)
        val item = core.vm.item!!
        // a new item of this user, with its candidates from the catalog, and the photo served back
        assertEquals(3, core.vm.flowerNameInfos.value!!.size)
        // A freshly shot item has status 2, against 1 after confirming a name and 0 after asking
        // the community.
        assertEquals(2, item.status)
        assertNotNull(item.owner)
        assertTrue(item.picUrl.endsWith("items/${item.itemId}.jpg"))
        // the candidate pages and the last no-match page
        assertEquals(4, info.requireView().findViewById<ViewPager2>(R.id.vp_header).adapter!!.itemCount)
        // storage allowed: the shot is in the album too, as taken
        Ui.idleUntil { album.last()?.second?.readBytes()?.contentEquals(shot) == true }
    }

    @Test
    fun j22ClosingTheCameraWhileTheShotIsSavedEndsTheCaptureQuietly() {
        val failures = mutableListOf<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // Collects uncaught exceptions from every thread, so a crash on a background save thread
        // fails the test too.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> failures += e }
        try {
            val core = openCore()
            ShotCamera.picture = photo(9)
            core.findViewById<View>(R.id.btn_shot).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            core.findViewById<View>(R.id.iv_close).performClick()
            // The activity is destroyed while the save may still be running.
            controller.pause().stop().destroy()
            repeat(4) { Ui.settle() } // time for the save and decode
            assertEquals(emptyList<Throwable>(), failures)
        } finally {
            // Puts back the previous handler so other tests keep normal crash reporting.
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }

    @Test
    fun j22CameraRefusedShowsTheAccessView() {
        val core = openCore(cameraGranted = false)
        assertEquals(View.VISIBLE, core.findViewById<View>(R.id.ll_access_container).visibility)
        Ui.app.grantPermissions(Manifest.permission.CAMERA)
        // With the permission now granted, the allow button hides the access view.
        core.findViewById<View>(R.id.btn_allow_access).performClick()
        assertEquals(View.GONE, core.findViewById<View>(R.id.ll_access_container).visibility)
    }

    @Test
    fun j23AlbumPictureIsCroppedAndUploadedWithItsLocation() {
        val core = openCore()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "album.jpg").apply { writeBytes(photo(2)) }
        // Writes GPS coordinates into the file's EXIF, which the uploaded item must carry:
        // latitude within 0.001 and location "35.68, 139.69".
        ExifInterface(file).apply { setLatLong(35.68, 139.69); saveAttributes() }
        core.findViewById<View>(R.id.tv_album).performClick()
        val pick = shadowOf(core).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(core).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The crop screen is ready only once its image view holds a drawable.
        Ui.idleUntil { core.page() is CropFragment && (core.findViewById<android.widget.ImageView>(R.id.iv_image).drawable != null) }
        core.findViewById<View>(R.id.iv_crop).performClick()
        Ui.idleUntil { core.vm.item != null }
        assertEquals(35.68, core.vm.item!!.latitude, 0.001)
        assertEquals("35.68, 139.69", core.vm.item!!.location)
    }

    @Test
    fun j23NoPictureToCropToastsUploadFailed() {
        val core = openCore()
        // Text under a .jpg name: the crop screen opens but has no picture to crop.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "notes.jpg").apply { writeText("not a picture") }
        core.findViewById<View>(R.id.tv_album).performClick()
        shadowOf(core).receiveResult(shadowOf(core).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        Ui.idleUntil { core.page() is CropFragment }
        core.findViewById<View>(R.id.iv_crop).performClick()
        // Cropping then ends in the upload-failed toast.
        Ui.idleUntil { ShadowToast.getTextOfLatestToast() == core.getString(R.string.text_upload_failed) }
    }

    @Test
    fun j24ChosenNameConfirmsTheItem() {
        val core = openCore()
        val info = shoot(core, photo(4))
        val second = core.vm.flowerNameInfos.value!![1]
        // Swiping the header to page 1 must select candidate 1 in the view model.
        info.requireView().findViewById<ViewPager2>(R.id.vp_header).currentItem = 1
        Ui.idleUntil { core.vm.targetIndex == 1 }
        val itemId = core.vm.item!!.itemId
        var seen: Item? = null
        // An object with a @Subscribe method, so EventBus can register it; it is unregistered once
        // the activity finishes.
        val watcher = object {
            @Subscribe
            fun on(event: IdentifyItemEvent) { seen = event.item }
        }
        EventBus.getDefault().register(watcher)
        // Back confirms the selected candidate: the event's item keeps its id and takes the second
        // candidate's name and latin, with status 1.
        core.onBackPressedDispatcher.onBackPressed()
        Ui.idleUntil { core.isFinishing }
        EventBus.getDefault().unregister(watcher)
        assertEquals(itemId, seen!!.itemId)
        assertEquals(second.name, seen!!.name)
        assertEquals(1, seen!!.status)
        assertEquals(second.latin, seen!!.latin)
    }

    @Test
    fun j24NoCandidatesToastsAndLeavesTheNoMatchPage() {
        val core = openCore()
        // The flat photo yields no candidates, so only the no-match page remains and an
        // internal-error toast shows.
        val info = shoot(core, photo(5, flat = true))
        assertEquals(core.getString(R.string.error_internal_error), ShadowToast.getTextOfLatestToast())
        assertEquals(1, info.requireView().findViewById<ViewPager2>(R.id.vp_header).adapter!!.itemCount)
    }

    @Test
    fun j25AskTheCommunityAndSuggestAName() {
        val core = openCore()
        var seen: Item? = null
        val watcher = object {
            @Subscribe
            fun on(event: IdentifyItemEvent) { seen = event.item }
        }
        EventBus.getDefault().register(watcher)
        var info = shoot(core, photo(6))
        // Page 3 is the no-match page after three candidates; its buttons become visible once it
        // is shown.
        info.requireView().findViewById<ViewPager2>(R.id.vp_header).currentItem = 3
        Ui.idleUntil { core.findViewById<View>(R.id.bt_ask_help)?.isShown == true }
        core.findViewById<View>(R.id.bt_ask_help).performClick()
        Ui.idleUntil { core.isFinishing }
        // The asked item has status 0 and appears in the unknown-category feed.
        assertEquals(0, seen!!.status)
        assertTrue(feed().any { it.itemId == seen!!.itemId })

        // A second CoreActivity; controller now refers to it.
        val core2 = openCore()
        info = shoot(core2, photo(7))
        info.requireView().findViewById<ViewPager2>(R.id.vp_header).currentItem = 3
        Ui.idleUntil { core2.findViewById<View>(R.id.bt_suggest_name)?.isShown == true }
        val itemId = core2.vm.item!!.itemId
        core2.findViewById<View>(R.id.bt_suggest_name).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.et)!!.setText("Marsh Marigold")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits for the thanks dialog, recognised by its tv view; dismissing it finishes the
        // activity.
        Ui.idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(R.id.tv) != null }
        (ShadowDialog.getLatestDialog()).dismiss()
        Ui.idleUntil { core2.isFinishing }
        EventBus.getDefault().unregister(watcher)
        // single() fails unless exactly one feed item has this id.
        val item = feed().single { it.itemId == itemId }
        assertEquals("Marsh Marigold", item.itemSuggestions.single().flowerName)
    }

    @Test
    fun j26SpeciesPhotoPager() {
        val album = Ui.album()
        val core = openCore()
        val info = shoot(core, photo(8))
        // the first candidate's photo in the header opens alone: no counter
        val header = info.requireView().findViewById<ViewPager2>(R.id.vp_header).getChildAt(0) as RecyclerView
        Ui.idleUntil { header.findViewHolderForAdapterPosition(0) != null }
        header.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_image).performClick()
        var pager = pager(core)
        // With a single photo the counter stays hidden.
        assertEquals(View.GONE, core.findViewById<View>(R.id.ll_counts).visibility)
        // the copyright line's links open the web page
        val copyright = core.findViewById<TextView>(R.id.tv_copyright)
        assertTrue(copyright.text.contains("CC BY-SA 4.0"))
        (copyright.text as android.text.Spanned).getSpans(0, copyright.length(), android.text.style.ClickableSpan::class.java)[0].onClick(copyright)
        assertNotNull(Ui.app.nextStartedActivity)
        // a tap closes the pager
        image(pager, 0).performClick()
        Ui.idleUntil { core.page() is InfoFragment }

        // the summary's Gallery tab shows the species' two photos: the second opens, a swipe goes back to the first
        core.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(1).performClick()
        // Waits for a flow layout holding the species' two photos.
        Ui.idleUntil { Ui.views(core.window.decorView, R.id.afl).any { (it as ViewGroup).childCount == 2 } }
        (Ui.views(core.window.decorView, R.id.afl).first { (it as ViewGroup).childCount == 2 } as ViewGroup).getChildAt(1).performClick()
        pager = pager(core)
        // Joins the current index and the total count texts; "2/2" means the second of two photos.
        val counter = { core.findViewById<TextView>(R.id.tv_current_index).text.toString() + core.findViewById<TextView>(R.id.tv_total_count).text }
        Ui.idleUntil { counter() == "2/2" }
        val t = SystemClock.uptimeMillis()
        // A drag from x 40 to 280 at y 200 within 20 ms swipes back one page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40f, 200f, 0))
        for (x in listOf(100f, 200f, 280f)) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 200f, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 280f, 200f, 0))
        Ui.idleUntil { counter() == "1/2" }

        // a long press saves the photo shown to the album, once also when its page was bound again
        pager.adapter!!.notifyDataSetChanged()
        Ui.settle()
        val photo = image(pager, 0)
        Ui.idleUntil { photo.drawable is BitmapDrawable }
        val now = SystemClock.uptimeMillis()
        // The press stays down for one second of looper time, longer than the long-press timeout,
        // before the up event.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        photo.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100f, 100f, 0))
        Ui.idleUntil { ShadowToast.getTextOfLatestToast() == core.getString(R.string.text_save_album_success) }
        Ui.settle()
        // Two album entries: the shot and the saved photo, so the long press saved once.
        assertEquals(2, album.count()) // the shot, and this photo
        val saved = album.last()!!.second.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        val served = URL(core.vm.flowerNameInfos.value!![0].flowerImages[0].imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
        // Compares the served image's corner pixel with the saved image's centre pixel; Ui.alike
        // accepts near colours rather than exact equality.
        assertTrue(Ui.alike(served.getPixel(0, 0), saved.getPixel(saved.width / 2, saved.height / 2)))
    }

    private fun pager(core: CoreActivity): RecyclerView {
        Ui.idleUntil { core.page() is ItemPagerFragment }
        val pager = core.page().requireView().findViewById<RecyclerView>(R.id.rv)
        // Waits until the selected page's ViewHolder is bound, so image() can read it.
        Ui.idleUntil { pager.findViewHolderForAdapterPosition((pager as PageableRecyclerView).selectedPosition) != null }
        return pager
    }

    /**
     * The !! throws if that position has no bound ViewHolder.
     */
    private fun image(pager: RecyclerView, position: Int) = pager.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ImageView>(R.id.iv)
}

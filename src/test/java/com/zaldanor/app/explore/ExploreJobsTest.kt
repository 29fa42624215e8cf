/*
 * Drives the Explore tab through real activities under Robolectric. Helpers sign in guest users
 * and upload photos through the repositories, feed the device a GPS fix, open MainActivity on the
 * map and tap or pinch the map with built touch events. The tests then check the detail intents,
 * camera, dialogs and leaderboard pages that result. The AppViewModel session is shared: guest()
 * replaces it, so later uploads belong to that guest, and the order guest, upload, open matters.
 */
package com.zaldanor.app.explore

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zaldanor.app.LocalServer
import com.zaldanor.app.JobsTest
import com.zaldanor.app.R
import com.zaldanor.app.Ui
import com.zaldanor.app.view.detail.DetailActivity
import com.zaldanor.app.view.leaderboard.LeaderboardFragment
import com.zaldanor.app.view.leaderboard.RankListFragment
import com.zaldanor.app.view.main.MainActivity
import com.zaldanor.app.view.setting.SettingActivity
import com.zaldanor.base.activity.ContainerActivity
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.data.repository.ItemRepository
import com.zaldanor.data.repository.UserRepository
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.mirivex.generatedAPI.api.enums.PhotoFrom
import com.mirivex.generatedAPI.api.enums.ResultFrom
import com.mirivex.generatedAPI.api.model.Item
import com.mirivex.generatedAPI.api.model.RankItem
import com.zaldanor.data.events.IdentifyItemEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.ExploreApi
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.math.abs

/**
 * The Explore tab: the map of nearby finds (J07), allowing my photos on it (J08) and the leaderboard (J09), from
 * the start through the real views, against the server stand-in. Other users are guests signed in through the
 * program's own UserRepository, who upload through its ItemRepository.
 */
@RunWith(RobolectricTestRunner::class)
class ExploreJobsTest : JobsTest() {

    companion object {
        // Each test has its own town, so the finds of one do not show in another's.
        val LISBON = LatLng(38.7223, -9.1393)
        val MADRID = LatLng(40.4168, -3.7038)
        val BERLIN = LatLng(52.52, 13.405)
        val PARIS = LatLng(48.8566, 2.3522)
        val ROME = LatLng(41.9028, 12.4964)
        val OSLO = LatLng(59.9139, 10.7522)
        val VIENNA = LatLng(48.2082, 16.3738)
    }

    /** Another user: a new guest through the program's login, as the splash stores it, who lets the map show their photos; their nickname. */
    private fun guest(): String {
        // Filled only inside the login callback, so the null check that follows is what marks the
        // login as finished, and the final !! depends on it.
        var nickname: String? = null
        AppViewModel.getInstance().clearSession() // another device, with no session yet
        UserRepository.getInstance().loginAsGuest().subscribe {
            // Storing the session makes the updateMapAuth call and any later upload act as this
            // guest.
            AppViewModel.getInstance().updateSession(it.data!!.user, it.data!!.userSession)
            nickname = it.data!!.user.nickname
        }
        Ui.idleUntil { nickname != null }
        var done = false
        // Allows the map for this guest. allowingMyPhotosShowsThemAndSettingsCanTakeItBack finds
        // no marker for photos uploaded before this is allowed.
        UserRepository.getInstance().updateMapAuth(true).subscribe { done = true }
        Ui.idleUntil { done }
        return nickname!!
    }

    /** The signed-in user's photo taken at [at] (named [name] when given); returns its id. */
    private fun upload(at: LatLng, name: String? = null): Long {
        // The content is an 8x8 all-black RGB PNG; only the location and name given below matter
        // to the tests.
        val file = File.createTempFile("photo", ".png")
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file)
        var id: Long? = null
        // Longitude comes before latitude, and both pairs are the same point. The item id from the
        // upload is passed on to identifyFlower, and the id returned is the identified item's.
        ItemRepository.getInstance().uploadFlowerToSave(at.longitude, at.latitude, at.longitude, at.latitude, file,
            System.currentTimeMillis(), PhotoFrom.ALBUM, false, true)
            .flatMap { ItemRepository.getInstance().identifyFlower(it.data!!.item.itemId, name, null, ResultFrom.RECOGNIZE) }
            .subscribe { id = it.data!!.item.itemId }
        Ui.idleUntil { id != null }
        return id!!
    }

    private fun deviceAt(at: LatLng) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Robolectric's shadow LocationManager delivers this fix as a GPS update, stamped with the
        // current time.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = at.latitude; longitude = at.longitude; time = System.currentTimeMillis()
        })
    }

    /** MainActivity from the start on its Explore tab, once the map has loaded what is near; the map. */
    private fun openExplore(): Triple<MainActivity, MapView, GoogleMap> {
        val main = Ui.main()
        main.findViewById<View>(R.id.tab1).performClick()
        val mapView = main.findViewById<MapView>(R.id.map_view)
        var map: GoogleMap? = null
        // The map arrives in a callback, so map stays null until the MapView has created it.
        mapView.getMapAsync { map = it }
        Ui.idleUntil { map != null }
        Ui.settle()
        return Triple(main, mapView, map!!)
    }

    /** The same, then [meanwhile], then the locate button with the location allowed and the device at [at]. */
    private fun openExploreAt(at: LatLng, meanwhile: () -> Unit = {}): Triple<MainActivity, MapView, GoogleMap> {
        // meanwhile runs after the map's first load and before locating. Uploads made in it are
        // therefore missing from what was first shown.
        val (main, view, map) = openExplore()
        meanwhile()
        deviceAt(at)
        // Granting before the click lets the locate button go straight on without a permission
        // request.
        Ui.app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        main.findViewById<View>(R.id.iv_locate).performClick()
        // The locate has finished only once the camera centre reaches the device's point.
        Ui.idleUntil { close(map.cameraPosition.target, at) }
        Ui.settle()
        return Triple(main, view, map)
    }

    /**
     * 1e-4 degrees is about 11 m of latitude. For example, 38.7223 against 38.72235 differs by
     * 5e-5 and counts as close.
     */
    private fun close(a: LatLng, b: LatLng) = abs(a.latitude - b.latitude) < 1e-4 && abs(a.longitude - b.longitude) < 1e-4

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    /** A tap [up] dp above the point [at] on the map: markers stand with their bottom on their point. */
    private fun tap(view: MapView, map: GoogleMap, at: LatLng, up: Float = 20f) {
        // The projection gives the pixel of the point. For example, 20 dp at density 2 puts the
        // tap 40 px above it, on the icon rather than at its foot.
        val point = map.projection.toScreenLocation(at)
        val y = point.y - up * view.resources.displayMetrics.density
        touch(view, MotionEvent.ACTION_DOWN, point.x.toFloat(), y)
        touch(view, MotionEvent.ACTION_UP, point.x.toFloat(), y)
        Ui.settle()
    }

    /** Taps the marker at [at], then its info window, which sits above the selected (72 dp) icon; the item opened. */
    private fun openDetail(view: MapView, map: GoogleMap, at: LatLng): Long? {
        // The first tap selects the marker. The second, 82 dp up, is the 72 dp icon plus 10 dp
        // into the info window above it.
        tap(view, map, at)
        tap(view, map, at, 82f)
        // Null when nothing was started or the next activity is not DetailActivity, and 0 when the
        // extra is missing. The tests use null to show that a find is not on the map.
        return Ui.app.nextStartedActivity?.takeIf { it.component?.className == DetailActivity::class.java.name }
            ?.getLongExtra("arg_key_item_id", 0)
    }

    /** Two fingers moving from [spans] first to last pixels apart, about the map's centre. */
    private fun pinch(view: View, spans: List<Float>) {
        val t = SystemClock.uptimeMillis()
        // Places count pointers side by side about the centre, at x = width/2 + (i − 0.5) × span.
        // On a 1000 px wide view with span 1400, they sit at −200 and 1200 px.
        fun event(action: Int, span: Float, count: Int) = MotionEvent.obtain(t, t, action, count,
            Array(count) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } },
            Array(count) { i -> MotionEvent.PointerCoords().apply { x = view.width / 2f + (i - 0.5f) * span; y = view.height / 2f; pressure = 1f; size = 1f } },
            0, 0, 1f, 1f, 0, 0, 0, 0)
        // Pointer index 1 packed into the action bits, so POINTER_DOWN and POINTER_UP name the
        // second finger.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        // The order matters: one finger down, the second down, moves, the second up, then the last
        // up. Any other order is not a complete two-finger gesture.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, spans.first(), 1))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or second, spans.first(), 2))
        // Each move uses the next span. Spans that shrink bring the fingers together, which zooms
        // out.
        spans.drop(1).forEach { view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, it, 2)) }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or second, spans.last(), 2))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, spans.last(), 1))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the markers' icons are drawn as on a device
    fun nearbyFindsShowAsMarkersThatOpenTheirDetail() {
        // The photo below is the guest's, and that guest has already allowed the map.
        guest()
        // 0.002 degrees north of the centre, roughly 220 m, so the marker lies off the device's
        // own point.
        val near = LatLng(LISBON.latitude + 0.002, LISBON.longitude)
        val id = upload(near, "Fern")
        val (_, view, map) = openExploreAt(LISBON)
        assertEquals(id, openDetail(view, map, near))
        // the map as the screen draws it, with the markers' icons
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun myPhotoIdentifiedBeforeAnyLocationIsKnownShowsOnTheMapAMomentLaterWithoutHoldingTheScreen() {
        val (main, view, map) = openExplore()
        // Read after openExplore, so this is the user signed in on this device.
        val me = AppViewModel.getInstance().user.value!!.userId
        // Asks to allow the map, then confirms in the dialog. The wait below ends once the server
        // has recorded it.
        main.findViewById<View>(R.id.iv_auth).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Ui.idleUntil { ExploreApi.mapAuth(me) == true }
        Ui.settle()
        AppViewModel.getInstance().location = null // none known yet on this device
        val file = File.createTempFile("photo", ".png")
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file)
        var item: Item? = null
        ItemRepository.getInstance().uploadFlowerToSave(VIENNA.longitude, VIENNA.latitude, VIENNA.longitude, VIENNA.latitude, file,
            System.currentTimeMillis(), PhotoFrom.ALBUM, false, true)
            .flatMap { ItemRepository.getInstance().identifyFlower(it.data!!.item.itemId, "Fern", null, ResultFrom.RECOGNIZE) }
            .subscribe { item = it.data!!.item }
        Ui.idleUntil { item != null }
        // Posting runs the subscribers on this thread. The assertion requires the event's handling
        // to return within 500 ms instead of blocking the screen.
        val start = System.nanoTime()
        EventBus.getDefault().post(IdentifyItemEvent(item!!))
        assertTrue((System.nanoTime() - start) / 1_000_000 < 500)
        // Two rounds, since the marker and its info window appear in separate steps after the
        // event.
        repeat(2) { Ui.settle() }
        tap(view, map, VIENNA, 82f) // its info window, open by itself
        assertEquals(item!!.itemId, Ui.app.nextStartedActivity?.getLongExtra("arg_key_item_id", 0))
    }

    @Test
    fun refreshShowsTheNextPageOfFinds() {
        guest()
        // 25 finds at the centre itself, all closer than the one 0.005 degrees (about 550 m)
        // north.
        repeat(25) { upload(MADRID) }
        val farther = LatLng(MADRID.latitude + 0.005, MADRID.longitude)
        val last = upload(farther)
        val (main, view, map) = openExploreAt(MADRID)
        // The farther find is not shown after the first load.
        assertNull(openDetail(view, map, farther))
        // Refreshing brings the next page, and it holds the farther find.
        main.findViewById<View>(R.id.ll_refresh).performClick()
        Ui.settle()
        assertEquals(last, openDetail(view, map, farther))
    }

    @Test
    fun zoomedOutFindsClusterAndTappingOneZoomsIn() {
        guest()
        val spot = LatLng(BERLIN.latitude + 0.001, BERLIN.longitude + 0.001)
        // Three finds at one point, so zooming out must group them.
        repeat(3) { upload(spot) }
        val (_, view, map) = openExploreAt(BERLIN)
        // Spans fall from 1400 to 180 px, pinching the fingers together.
        pinch(view, listOf(1400f, 1300f, 900f, 500f, 250f, 180f))
        Ui.settle()
        // Below zoom 12 the three finds show as one cluster.
        assertTrue(map.cameraPosition.zoom < 12f)
        tap(view, map, spot)
        // Tapping the cluster sets the zoom to exactly 12.
        assertEquals(12f, map.cameraPosition.zoom)
    }

    @Test
    fun locateMovesToTheDeviceOnlyOnceTheLocationIsAllowed() {
        guest()
        val id = upload(PARIS)
        val (main, view, map) = openExplore()
        // The camera position before locating, used to show that a refusal leaves the camera
        // still.
        val opened = map.cameraPosition.target
        deviceAt(PARIS)
        main.findViewById<View>(R.id.iv_locate).performClick()
        Ui.settle()
        // The request the locate button made, answered next with −1 (PERMISSION_DENIED) for both
        // permissions.
        val request = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1))
        Ui.settle()
        assertTrue(close(map.cameraPosition.target, opened))
        Thread.sleep(650) // a second tap within 600 ms is ignored
        // Now granted beforehand, so the second tap locates without asking.
        Ui.app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        main.findViewById<View>(R.id.iv_locate).performClick()
        Ui.idleUntil { close(map.cameraPosition.target, PARIS) }
        Ui.settle()
        assertEquals(id, openDetail(view, map, PARIS))
    }

    @Test
    fun allowingMyPhotosShowsThemAndSettingsCanTakeItBack() {
        var mine = 0L
        // The upload happens as this device's own user, who has not yet allowed the map.
        val (main, view, map) = openExploreAt(ROME) { mine = upload(ROME) }
        val me = AppViewModel.getInstance().user.value!!.userId
        // Before allowing, the user's own photo is not on the map.
        assertNull(openDetail(view, map, ROME))
        val auth = main.findViewById<View>(R.id.iv_auth)
        assertTrue(auth.isShown)
        auth.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Ui.idleUntil { ExploreApi.mapAuth(me) == true }
        Ui.settle()
        // Once the server holds the permission, the allow button hides.
        assertFalse(auth.isShown)
        // A refresh reloads the finds, now including the user's own photo.
        main.findViewById<View>(R.id.ll_refresh).performClick()
        Ui.settle()
        assertEquals(mine, openDetail(view, map, ROME))

        main.findViewById<View>(R.id.tab3).performClick()
        Ui.views(main.window.decorView, R.id.settings).first().performClick()
        // Built from the intent the settings row started, so it runs as a real SettingActivity.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, Ui.nextStarted(SettingActivity::class.java)).setup().get()
        Ui.settle()
        settings.findViewById<View>(R.id.map_auth_item).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Ui.idleUntil { ExploreApi.mapAuth(me) == false }
        Ui.settle()
        assertEquals(false, AppViewModel.getInstance().isMapAuth.value)
    }

    @Test
    fun cancellingTheMapQuestionSendsNothing() {
        val (main, _, _) = openExplore()
        val me = AppViewModel.getInstance().user.value!!.userId
        // the warning asks by itself 2 s after the map shows
        Ui.idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        // Cancelling, as by the back key, sends neither answer.
        ShadowDialog.getLatestDialog().cancel()
        Ui.settle()
        // Null means the server never got an answer, as opposed to true or false.
        assertNull(ExploreApi.mapAuth(me))
        assertTrue(main.findViewById<View>(R.id.iv_auth).isShown)
    }

    @Test
    fun leaderboardRanksUploadsAndNamesWithMineAndShowsAllOnRequest() {
        // six users with 2 to 7 photos, then me with 1, named
        val others = (2..7).associateBy { photos -> guest().also { repeat(photos) { upload(OSLO) } } }
        // others maps each guest's nickname to its photo count; the guest made with photos = 5
        // maps to 5. The reset that follows makes this device's user someone new.
        LocalServer.cleanInstall() // my own device
        val main = Ui.main()
        // One named photo for this device's user, fewer than any guest's.
        upload(OSLO, "Fern")
        main.findViewById<View>(R.id.tab1).performClick()
        Ui.views(main.window.decorView, R.id.leaderboard).first().performClick()
        val intent = Ui.nextStarted(ContainerActivity::class.java)
        assertEquals(LeaderboardFragment::class.java.name, intent.getStringExtra(ContainerActivity.EXTRA_FRAGMENT))
        // The controller is kept so that state can be saved and the activity torn down later.
        val boardController = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup()
        val board = boardController.get()
        // A var, reassigned after the restore, so that list and shown read the new pages.
        var pages = Ui.fragments(board).filterIsInstance<LeaderboardFragment>().first().childFragmentManager
        // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>.
        fun list(page: Int) = pages.findFragmentByTag("android:switcher:${R.id.vp}:$page") as RankListFragment
        // Only RankItem rows count; any other rows in the adapter are dropped.
        fun shown(page: Int) = list(page).adapter.data.mapNotNull { it.item as? RankItem }
        Ui.idleUntil { shown(0).isNotEmpty() }
        // the top six, most first, then mine
        val short = shown(0)
        // Six guest rows plus the user's own row. With 1 photo against the guests' 2 to 7, it
        // comes last.
        assertEquals(7, short.size)
        assertEquals(short.take(6).sortedByDescending { it.count }, short.take(6))
        assertTrue(short.last().isMine && short.last().count == 1)
        val rv = list(0).requireView().findViewById<RecyclerView>(R.id.rv)
        // Row 0's description states its count, as in "7 observations".
        assertEquals("${short[0].count} observations", rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_desc).text)
        // Row 6 must be scrolled into view and bound, or findViewHolderForAdapterPosition returns
        // null.
        rv.scrollToPosition(6)
        Ui.settle()
        rv.findViewHolderForAdapterPosition(6)!!.itemView.findViewById<View>(R.id.tv_load_all).performClick()
        Ui.settle()
        val all = shown(0)
        // The filter keeps only these guests, so every guest's count must match its photo count.
        assertEquals(others, all.filter { it.user.nickname in others }.associate { it.user.nickname to it.count })
        assertEquals(all.sortedByDescending { it.count }.map { it.count }, all.map { it.count })
        // Pulling to refresh goes back to the short list of 7.
        Ui.swipeDown(list(0).requireView().findViewById(R.id.srl))
        Ui.idleUntil { shown(0).size == 7 }

        // Switches to the second page, which ranks named finds.
        board.findViewById<View>(R.id.tv_identifiers).performClick()
        Ui.idleUntil { shown(1).isNotEmpty() }
        assertEquals(1, shown(1).single { it.isMine }.count)
        // The guests' uploads have no name, so none of them appear here; the user's one named
        // photo counts 1.
        assertTrue(shown(1).none { it.user.nickname in others })

        // the board as the system brings it back after its process was ended: each page keeps its ranking
        val state = Bundle()
        // State is saved before teardown, as when the system ends the process.
        boardController.saveInstanceState(state).pause().stop().destroy()
        val restored = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup(state).get()
        pages = Ui.fragments(restored).filterIsInstance<LeaderboardFragment>().first().childFragmentManager
        // Both pages must fill again from the restored state: the short list on page 0, and page 1
        // with its own ranking.
        Ui.idleUntil { shown(0).size == 7 && shown(1).isNotEmpty() }
        assertTrue(shown(0).any { it.user.nickname in others })
        assertTrue(shown(1).none { it.user.nickname in others })
    }
}

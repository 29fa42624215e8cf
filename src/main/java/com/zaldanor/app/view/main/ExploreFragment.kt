/*
 * Shows a map screen that loads nearby items around the camera and draws them as photo markers or
 * as counted distribution markers. The MapView is forwarded every host lifecycle call, and
 * googleMap stays null until onMapReady, so each map use checks it first. When the camera stops
 * moving, loadData asks ExploreViewModel for a page of results and raises isLoadingData. The
 * observer in addSubscriptions either appends item markers or replaces the map with distribution
 * markers, then clears that flag. Markers and their models point at each other through the marker
 * tag and the model's marker field, which selection, clearing and the info-window click all rely
 * on.
 */
package com.zaldanor.app.view.main

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.util.DialogUtil
import com.zaldanor.app.common.util.MapUtil
import com.zaldanor.app.databinding.FragmentExploreBinding
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.ext.start
import com.zaldanor.app.view.detail.DetailActivity
import com.zaldanor.app.view.leaderboard.LeaderboardFragment
import com.zaldanor.app.view.main.map.MapViewUtil
import com.zaldanor.app.view.main.map.NPInfoWindowAdapter
import com.zaldanor.app.view.main.map.model.BaseMarkerModel
import com.zaldanor.app.view.main.map.model.DistributionMarkerModel
import com.zaldanor.app.view.main.map.model.PlantMarkerModel
import com.zaldanor.app.vm.main.ExploreViewModel
import com.zaldanor.base.activity.RuntimePermissionActivity
import com.zaldanor.base.fragment.FragmentHelper
import com.zaldanor.base.model.Status
import com.zaldanor.base.storage.PersistData
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.data.events.IdentifyItemEvent
import com.zaldanor.utils.permission.PermissionUtils
import com.zaldanor.utils.stability.LogUtils
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.mirivex.generatedAPI.api.item.GetNearbyItemsMessage
import com.mirivex.generatedAPI.api.model.Item
import com.mirivex.generatedAPI.api.model.ItemDistribution
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Collections
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt

class ExploreFragment : BaseFragment<FragmentExploreBinding>() {
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var googleMap: GoogleMap? = null
    /**
     * Page index sent with each nearby request: a non-empty item response increments it, and a
     * camera-idle load, a distribution response or an empty response set it back to 0.
     */
    private var page = 0
    /**
     * Set once by initLocate, so the automatic move to the user's position happens at most once
     * per fragment instance.
     */
    private var hasInitLocate = false
    /**
     * True from loadData's request until the response observer runs; while it is set, further
     * loads and new-item markers are dropped, not queued.
     */
    private var isLoadingData = false
    private var lastLocation: Location? = null
    /**
     * Marker whose tap was handled last; onMarkerSelected uses it to deselect the previous marker
     * and to treat a second tap on the same marker as deselect.
     */
    private var lastSelectedMarker: Marker? = null

    /**
     * Index of the slice of DISTRIBUTION_MARKER_PAGE_COUNT distribution markers that refreshMap
     * shows next.
     */
    private var distributionPage = 0

    private lateinit var vm: ExploreViewModel

    /**
     * Item models build up across loaded pages and are used for duplicate and overlap checks; both
     * lists are made in onCreate, so they last as long as the fragment, not just its view.
     */
    private var itemModels: MutableList<PlantMarkerModel>? = null
    private var distributionModels: MutableList<DistributionMarkerModel>? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_explore
    }

    override fun onStart() {
        super.onStart()
        binding.mapView.onStart()
        registerEventBus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        vm = getViewModel(ExploreViewModel::class.java)

        itemModels = Collections.synchronizedList(ArrayList())
        distributionModels = Collections.synchronizedList(ArrayList())
    }

    override fun doCreateView(savedInstanceState: Bundle?) {
        initView()
        addSubscriptions()
    }

    /**
     * MapView state is saved inside a nested bundle under MAP_VIEW_BUNDLE_KEY; getMapAsync
     * delivers the map later, on its callback.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var mapViewBundle: Bundle? = null
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY)
        }

        binding.mapView.onCreate(mapViewBundle)
        binding.mapView.getMapAsync { googleMap -> onMapReady(googleMap) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reuses or creates the nested bundle so the MapView writes its state under the same key
        // that onViewCreated reads.
        var mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY)
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle)
        }
        binding.mapView.onSaveInstanceState(mapViewBundle)
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
        // Both calls run on every resume; initLocate returns at once after its first success.
        checkShowAuthWarningDialog()
        initLocate()
    }

    override fun onPause() {
        super.onPause()
        binding.mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        binding.mapView.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.mapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding.mapView.onLowMemory()
    }

    private fun initView() {
        binding.naviBar.toolbarTitle.setText(R.string.map_text_explore)
        binding.naviBar.toolbarTitle.visibility = View.VISIBLE
        binding.naviBar.toolbar.inflateMenu(R.menu.map_menu)
        // The listener does not check which menu item was tapped, so any item opens the
        // leaderboard; the trailing true marks the click as handled.
        binding.naviBar.toolbar.setOnMenuItemClickListener {
            logEvent("Explore_Leaderboard")
            FragmentHelper.open(LeaderboardFragment::class.java)
                .launchWithFlags(activity, Intent.FLAG_ACTIVITY_CLEAR_TOP);true
        }
        binding.ivLocate.setSingleClickListener(600) {
            logEvent("Explore_Locate")
            locate()
        }
        binding.llRefresh.setSingleClickListener(600) {
            logEvent("Explore_Refresh")
            refreshMap()
        }
        binding.ivAuth.setSingleClickListener(600) {
            DialogUtil.showMapAuthDialog(context)
        }
    }

    private fun onMapReady(googleMap: GoogleMap) {
        LogUtils.d(TAG, "onMapReady..")
        this.googleMap = googleMap
        googleMap.setInfoWindowAdapter(NPInfoWindowAdapter())

        // Each pan or zoom that comes to rest reloads from page 0 through loadData(false).
        googleMap.setOnCameraIdleListener { onCameraIdle() }
        googleMap.setOnMapClickListener {
            LogUtils.d(TAG, "onMapClick..")
            resetSelectedMarker()
        }
        googleMap.setOnMapLongClickListener {
            LogUtils.d(TAG, "onMapLongClick...")
            resetSelectedMarker()
        }
        // onMarkerSelected always returns true, which stops the map's own marker-click handling,
        // so only plant markers get an info window, through onMarkerSelected.
        googleMap.setOnMarkerClickListener { marker ->
            logEvent("Explore_Marker")
            LogUtils.d(TAG, "onMarkerClick...")
            onMarkerSelected(marker)
        }
        googleMap.setOnInfoWindowClickListener { marker ->
            logEvent("Explore_Detail")
            LogUtils.d(TAG, "onInfoWindowClick...")
            // The cast holds because only markers tagged with PlantMarkerModel have their info
            // window shown.
            val itemModel = marker.tag as PlantMarkerModel
            // The image URL falls back to picUrl when thumbnail is null; "arg_from" is set to 3.
            val arg = bundleOf(
                "arg_key_item_id" to itemModel.model.itemId,
                "arg_key_auth_key" to itemModel.model.authKey,
                "arg_image_url" to (itemModel.model.thumbnail ?: itemModel.model.picUrl),
                "arg_from" to 3
            )
            start(DetailActivity::class.java, arg)
        }
        setupMap()

        // The camera move ends in a camera-idle event, which makes the first data load.
        val myLocation = AppViewModel.getInstance().location
        animMapToLocation(myLocation ?: MapUtil.getDefaultLocation())
        // A map that comes after the resume makes the first locate here.
        if (isResumed) initLocate()
    }

    private fun setupMap() {
        LogUtils.d(TAG, "start setup map...")
        googleMap?.uiSettings?.run {
            isMyLocationButtonEnabled = false
            isMapToolbarEnabled = false
            isTiltGesturesEnabled = false
            isRotateGesturesEnabled = false
            LogUtils.d(TAG, "setup map done...")
        }
    }

    /**********************  map location begin ***************************/
    private fun initLocate() {
        // This runs once, and only after the map is ready with the my-location layer still off. A
        // resume before onMapReady leaves hasInitLocate false, so onMapReady retries.
        if (hasInitLocate || googleMap?.isMyLocationEnabled != false)
            return
        hasInitLocate = true
        locate()
    }

    private fun locate() {
        // Runs the block only after the location permission check passes, using request code
        // 65283; turning on the my-location layer also makes initLocate return early from then on.
        PermissionUtils.checkPermission(
            activity as RuntimePermissionActivity,
            65283
        ) {
            googleMap?.let { it.isMyLocationEnabled = true }
            locateToCurrentPosition()
        }
    }

    @SuppressLint("MissingPermission")
    private fun locateToCurrentPosition() {
        // A successful task can still hold a null location; then the app-wide stored location is
        // used, and the default location when that is null too, so the camera always moves.
        fusedLocationClient.lastLocation.addOnCompleteListener {
            if (it.isSuccessful && it.result != null) {
                lastLocation = it.result
                AppViewModel.getInstance().location = it.result
                LogUtils.d(
                    TAG,
                    "getLastLocation success! lat: " + lastLocation?.latitude + "  lng: " + lastLocation?.longitude
                )
            } else {
                LogUtils.d(TAG, "getLastLocation failed. exception: " + it.exception)
            }
            val myLocation = AppViewModel.getInstance().location
            animMapToLocation(myLocation ?: MapUtil.getDefaultLocation())
        }
    }

    private fun animMapToLocation(location: Location) {
        LogUtils.d(
            TAG,
            "animMapToLocation  lat: " + location.latitude + "   lng: " + location.longitude
        )
        // Centres on the location at zoom 14; does nothing while the map is not ready.
        googleMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(location.latitude, location.longitude),
                14f
            )
        )
    }

    /**
     * With no distribution markers, it clears the map and requests the next page of items.
     * Otherwise it cycles the stored distributions 25 at a time. For example, with 60 models: page
     * 0 shows 0–24, page 1 shows 25–49, page 2 shows 50–59, and page 3 starts at 75 ≥ 60, so the
     * page resets to 0 and all 60 are placed at once.
     */
    private fun refreshMap() {
        LogUtils.d(TAG, "refreshMap()")
        if (distributionModels.isNullOrEmpty()) {
            clearMap()
            loadData(true)
            return
        }
        // The slice on screen is recycled before the next one is placed.
        removeDistributionMarkers()
        var size = distributionModels?.size ?: 0
        var i = distributionPage * DISTRIBUTION_MARKER_PAGE_COUNT
        if (size > i) {
            size = min(size, i + DISTRIBUTION_MARKER_PAGE_COUNT)
            while (i < size) {
                placeDistributionOnMap(distributionModels!![i])
                i++
            }
            distributionPage++
        } else {
            distributionPage = 0
            distributionModels?.forEach { placeDistributionOnMap(it) }
        }
    }

    private fun startRefreshAnim() {
        // The spinner is built on first use: a full reverse turn every 1000 ms, repeated until
        // stopRefreshAnim cancels it when a response arrives.
        if (refreshAnim == null) {
            refreshAnim = ObjectAnimator.ofFloat(binding.ivRefresh, View.ROTATION, 0f, -360f)
                .setDuration(1000)
            refreshAnim?.repeatCount = ObjectAnimator.INFINITE
            refreshAnim?.repeatMode = ObjectAnimator.RESTART
        }
        refreshAnim?.start()
    }

    private fun stopRefreshAnim() {
        if (refreshAnim != null && refreshAnim!!.isRunning)
            refreshAnim?.cancel()
    }

    /**********************  map location end ***************************/

    private fun onCameraIdle() {
        // Camera idle also follows the camera moves made by locate and marker taps, so each of
        // those triggers a reload.
        LogUtils.d(TAG, "onCameraIdle..")
        loadData(false)
    }

    /*********************   load data by server begin  *************************/
    private fun loadData(loadNext: Boolean) {
        // Builds the request from the current camera: the centre, a radius from the visible width,
        // and a scale level from the zoom; it returns silently without a map or while a request is
        // pending.
        val googleMap = this.googleMap ?: return
        if (isLoadingData) {
            return
        }
        isLoadingData = true
        // A camera-idle load restarts at page 0; a refresh keeps the current page and spins the
        // refresh icon.
        if (!loadNext) {
            page = 0
        } else {
            startRefreshAnim()
        }
        val visibleRegion = googleMap.projection.visibleRegion.latLngBounds
        // These are the south-west corner and the point at the same latitude on
        // the east edge, so the distance is the width of the view's bottom edge.
        val southWest = visibleRegion.southwest
        val southEast = LatLng(southWest.latitude, visibleRegion.northeast.longitude)
        val distance = MapUtil.getDistance(southWest, southEast)
        // Takes 95% of half the width, divided by 1000; for example, a distance of 4000 gives 0.95
        // × 4000 / 2000 = 1.9.
        val radius = 0.95 * distance / 2000
        val cameraPosition = googleMap.cameraPosition
        val target = cameraPosition.target
        val scaleLevel = MapUtil.getScaleLevel(cameraPosition.zoom)
        LogUtils.d(
            TAG,
            "loadData(lng: " + target.longitude + ", lat: " + target.latitude + ", distance: " + distance
                    + ", radius: " + radius + ", scaleLevel: " + scaleLevel + ", page: " + page + ")"
        )
        // The result arrives through the observable set up in addSubscriptions, which also clears
        // isLoadingData.
        vm.getNearbyItems(target.longitude, target.latitude, radius, scaleLevel, page)
    }
    /*********************   load data by server end  *************************/

    private fun onMarkerSelected(marker: Marker): Boolean {
        // Tapping the selected marker again hides its window, restores its icon and leaves nothing
        // selected. Tapping another marker first resets the previous one. A plant marker then
        // shows its info window and selected icon. A distribution marker zooms the camera onto
        // itself at a zoom taken from its scaleLevel, and the camera idle that follows loads that
        // area.
        if (lastSelectedMarker != null) {
            lastSelectedMarker?.hideInfoWindow()
            resetSelectedItemModel()
            val lastMarker = lastSelectedMarker
            lastSelectedMarker = null
            if (lastMarker == marker)
                return true
        }
        lastSelectedMarker = marker
        if (marker.tag is PlantMarkerModel) {
            marker.showInfoWindow()
            onItemModelSelected(marker.tag as PlantMarkerModel)
        } else if (marker.tag is DistributionMarkerModel) {
            val target = marker.position
            moveToLocation(
                target,
                MapUtil.getScaledZoom((marker.tag as DistributionMarkerModel).model.scaleLevel)
            )
        }
        return true
    }

    private fun onItemModelSelected(itemModel: PlantMarkerModel?) {
        itemModel?.selected = true
        // Index 1 of bitmapDescriptors is the selected (red) icon and index 0 the normal one,
        // matching the arrays built in placeMarkerOnMap and addMarkerToMap; zIndex 11 draws it
        // above the normal 9.
        itemModel?.marker?.setIcon(itemModel.bitmapDescriptors?.get(1))
        itemModel?.marker?.zIndex = 11f
    }

    private fun resetSelectedItemModel() {
        val itemModel = lastSelectedMarker?.tag
        // Only plant markers change icon on selection; a distribution marker just stops being
        // lastSelectedMarker.
        if (itemModel is PlantMarkerModel) {
            itemModel.selected = false
            itemModel.marker?.setIcon(itemModel.bitmapDescriptors?.get(0))
            itemModel.marker?.zIndex = 9f
        }
    }

    private fun resetSelectedMarker() {
        resetSelectedItemModel()
        lastSelectedMarker = null
    }

    private fun moveToLocation(target: LatLng?, zoom: Float) {
        LogUtils.d(TAG, "moveToLocation(zoom: $zoom)")
        googleMap?.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder().target(target).zoom(zoom).build()
            )
        )
    }

    private fun checkShowAuthWarningDialog() {
        LogUtils.d(TAG, "checkShowAuthWarningDialog")
        // Once map display is authorised, the warning is marked as shown for good. While that flag
        // is false, this launches the dialog two seconds after every resume; this code sets the
        // flag only on authorisation.
        if (PersistData.get("key_is_auth_to_display_on_map", false)) {
            PersistData.set("key_has_shown_auth_warning_dialog", true)
        }
        if (PersistData.get("key_has_shown_auth_warning_dialog", false))
            return
        GlobalScope.launch {
            delay(2000L)
            withContext(Dispatchers.Main) {
                DialogUtil.showShareAuthWarningDialog(context)
            }
        }
    }

    /**
     *************************  Markers functions *************************
     */
    @SuppressLint("CheckResult")
    private fun placeMarkerOnMap(itemModel: PlantMarkerModel, anim: Boolean) {
        // Works in two phases: the marker is added at once with icons built from a null bitmap,
        // and then Glide loads the thumbnail, centre-crops and circle-crops it, and rebuilds both
        // icons. If the marker is no longer visible when the image arrives, the model is recycled
        // instead of updated.
        addMarkerToMap(null, itemModel, anim)
        Glide.with(this.requireActivity())
            .asBitmap()
            .load(itemModel.model.thumbnail)
            .transform(CenterCrop(), CircleCrop())
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    val markerBlue = MapViewUtil.getPlantItemMarker(
                        requireContext(),
                        resource,
                        false,
                        itemModel.isVip
                    )
                    val markerRed = MapViewUtil.getPlantItemMarker(
                        requireContext(), resource, true, itemModel.isVip
                    )
                    itemModel.bitmapDescriptors = arrayOf(markerBlue, markerRed)
                    // ensure reloaded marker is still visible
                    if (itemModel.marker?.isVisible == true) {
                        itemModel.marker?.setIcon(if (itemModel.selected) markerRed else markerBlue)
                    } else {
                        itemModel.recycle()
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    private fun addMarkerToMap(bitmap: Bitmap?, itemModel: PlantMarkerModel, anim: Boolean) {
        // A null bitmap is allowed and gives the placeholder icons; the method skips work once the
        // activity is gone.
        if (activity == null || activity?.isDestroyed == true
            || (bitmap != null && bitmap.isRecycled)
        )
            return
        val markerBlue = MapViewUtil.getPlantItemMarker(
            requireContext(),
            bitmap,
            false,
            itemModel.isVip
        )
        val markerRed = MapViewUtil.getPlantItemMarker(
            requireContext(), bitmap, true, itemModel.isVip
        )
        itemModel.bitmapDescriptors = arrayOf(markerBlue, markerRed)

        val marker = createMarker(itemModel)
        marker.setIcon(if (itemModel.selected) markerRed else markerBlue)
        marker.zIndex = if (itemModel.selected) 11f else 9f
        // A model created already selected, such as a newly identified item, goes through
        // onMarkerSelected at once, so its info window opens and it becomes lastSelectedMarker.
        if (itemModel.selected)
            onMarkerSelected(marker)
    }

    private fun <T : Any> createMarker(itemModel: BaseMarkerModel<T>): Marker {
        val options = MarkerOptions().position(itemModel.latLng)
        // Callers must run only after onMapReady; the tag set here is what the click, selection
        // and clear code reads back.
        val marker = googleMap!!.addMarker(options)!!
        marker.tag = itemModel
        itemModel.marker = marker
        return marker
    }

    private fun addItems(items: List<Item>) {
        // An item response removes the distribution markers but keeps earlier item markers, so
        // pages add up on the map.
        removeAllDistributionModels()
        val projection = googleMap!!.projection

        // Drops repeated items, items whose itemId is already on the map, and items whose latitude
        // or longitude is null or exactly 0; for example, an item at lat 0.0, lng 12.3 is skipped.
        val filterItemList = items.distinct().filter {
            !(abs(it.latitude ?: 0.0) == 0.0 || abs(it.longitude ?: 0.0) == 0.0 || isDuplicate(it))
        }

        for (item in filterItemList) {
            val model = PlantMarkerModel(item)
            initItemModelVisibility(model, projection)
            itemModels?.add(model)
            placeMarkerOnMap(model, false)
        }
    }

    private fun isDuplicate(item: Item): Boolean {
        // Linear scan by itemId over every stored item model.
        itemModels?.forEach { model ->
            if (model.model.itemId == item.itemId) {
                return true
            }
        }
        return false
    }

    /**
     * Sums the overlap between the new marker and each visible model inside the current bounds,
     * using screen-pixel distances. A pair closer than 2 × vm.radius adds
     * vm.calculateRatio(distance). Once the total passes 0.3, the new model is marked not visible
     * and its total goes back to 0; for example, two neighbours at 0.2 each give 0.2, then 0.4,
     * which hides it.
     */
    private fun initItemModelVisibility(itemModel: PlantMarkerModel, projection: Projection) {
        val itemPoint = projection.toScreenLocation(itemModel.latLng)
        val bounds = projection.visibleRegion.latLngBounds
        itemModels?.filter {
            bounds.contains(it.latLng) && it.visible
        }?.forEach {
            val point = projection.toScreenLocation(it.latLng)
            val dx = abs(itemPoint.x - point.x)
            val dy = abs(itemPoint.y - point.y)
            val distance = sqrt((dx * dx + dy * dy).toDouble())

            if (distance < 2 * vm.radius) {
                val ratio = vm.calculateRatio(distance)
                itemModel.overlapAreaRatio = itemModel.overlapAreaRatio + ratio
            }
            if (itemModel.overlapAreaRatio > 0.3) {
                itemModel.visible = false
                itemModel.overlapAreaRatio = 0.0
            }
        }
    }

    private fun removeAllItemModels() {
        itemModels?.forEach { it.recycle() }
        itemModels?.clear()
    }

    private fun removeAllDistributionModels() {
        removeDistributionMarkers()
        distributionModels?.clear()
        // Resets paging so the next refresh starts from the first slice.
        distributionPage = 0
    }

    private fun removeDistributionMarkers() {
        distributionModels?.forEach { it.recycle() }
    }

    private fun updateItemDistributions(itemDistributions: List<ItemDistribution>) {
        // A distribution response replaces everything on the map, item markers included.
        clearMap()
        addItemDistributions(itemDistributions)
    }

    /**
     * Merges crowded clusters on screen. Each distribution is compared with the ones already kept,
     * and the first kept one within 2 × vm.radius pixels whose overlap ratio is above 0.7 absorbs
     * its count. For example, A with count 3 and B with count 2 at ratio 0.8 leave A with count 5,
     * and B is not shown. Only the first 25 results are drawn; refreshMap pages through the rest.
     */
    private fun addItemDistributions(itemDistributions: List<ItemDistribution>) {
        val filteredModels = mutableListOf<ItemDistribution>()
        val projection = googleMap!!.projection
        val filteredList = mutableListOf<ItemDistribution>()
        for ((i, distribution) in itemDistributions.withIndex()) {
            val point = projection.toScreenLocation(LatLng(distribution.latitude, distribution.longitude))
            var isMerged = false
            for (model in filteredModels) {
                val modelPoint = projection.toScreenLocation(LatLng(model.latitude, model.longitude))
                val dx = abs(point.x - modelPoint.x)
                val dy = abs(point.y - modelPoint.y)
                val distance = sqrt((dx * dx + dy * dy).toDouble())
                if (distance < 2 * vm.radius) {
                    val ratio = vm.calculateRatio(distance)
                    if (ratio > 0.7f) {
                        // The count is added to the kept ItemDistribution object itself, which is
                        // the same object held in filteredList, so its marker shows the merged
                        // total.
                        model.count = model.count + distribution.count
                        isMerged = true
                        break
                    }
                }
            }
            if (!isMerged) {
                filteredModels.add(distribution)
            }
            // Index 0 can never be merged because nothing is kept yet, so filteredList ends up
            // holding the same entries as filteredModels.
            if (!(i != 0 && isMerged)) {
                filteredList.add(distribution)
            }
        }
        for ((i, distribution) in filteredList.withIndex()) {
            val model = DistributionMarkerModel(distribution)
            distributionModels?.add(model)
            if (i < DISTRIBUTION_MARKER_PAGE_COUNT) {
                placeDistributionOnMap(model)
            }
        }
    }

    private fun placeDistributionOnMap(
        itemDistributionModel: DistributionMarkerModel
    ) {
        addDistributionToMap(null, itemDistributionModel)
    }

    private fun addDistributionToMap(
        bitmap: Bitmap?,
        itemDistributionModel: DistributionMarkerModel
    ) {
        if (activity == null || activity?.isDestroyed == true
            || (bitmap != null && bitmap.isRecycled)
        )
            return
        val model = itemDistributionModel.model
        // The green icon carries the formatted count; zIndex 11 draws clusters above unselected
        // item markers.
        val markerGreen: BitmapDescriptor? = MapViewUtil.getPlantDistributionMarker(
            requireContext(),
            bitmap,
            MapViewUtil.formatDistributionCount(model.count)
        )
        val marker = createMarker(itemDistributionModel)
        marker.setIcon(markerGreen)
        marker.zIndex = 11f
        marker.tag = itemDistributionModel
    }

    private fun clearMap() {
        // The selection is reset while its tag still refers to a live model; the models are then
        // recycled, and map.clear removes any markers that remain.
        resetSelectedMarker()
        removeAllItemModels()
        removeAllDistributionModels()
        googleMap?.clear()
    }

    private fun addSubscriptions() {
        AppViewModel.getInstance().isMapAuth.observe(viewLifecycleOwner, { isMapAuth ->
            binding.ivAuth.visibility = if (isMapAuth) View.GONE else View.VISIBLE
        })

        // A non-empty item list is appended and advances the page. Otherwise, distributions
        // replace the map and reset the page, and an empty result only resets the page, leaving
        // the current markers in place. Errors are just logged; every outcome stops the spinner
        // and reopens loading.
        vm.getObservable(GetNearbyItemsMessage::class.java).observe(viewLifecycleOwner, { rsp ->
            when (rsp.status) {
                Status.SUCCESS -> {
                    val items = rsp.data?.items
                    val distributions = rsp.data?.itemDistributions
                    if (!items.isNullOrEmpty()) {
                        LogUtils.d(TAG, "loadData -- add items, size: " + items.size)
                        page++
                        addItems(items)
                    } else {
                        if (!distributions.isNullOrEmpty()) {
                            LogUtils.d(
                                TAG,
                                "loadData -- add distributions, size: " + distributions.size
                            )
                            page = 0
                            updateItemDistributions(distributions)
                        } else {
                            LogUtils.d(TAG, "loadData -- empty set")
                            page = 0
                        }
                    }
                }
                else -> {
                    LogUtils.e(TAG, "loadData onError: " + rsp.message)
                }
            }
            stopRefreshAnim()
            isLoadingData = false
        })
    }

    private fun addNewMarkerToMap(item: Item?) {
        LogUtils.d(TAG, "addNewMarkerToMap")
        // A new item that arrives while the map is missing or a load is pending is dropped. This
        // check needs both coordinates present and at least one nonzero, so lat 0, lng 5 passes
        // here though addItems would drop it.
        if (googleMap == null || isLoadingData) return
        if (item != null
            && item.latitude != null
            && item.longitude != null
            && (abs(item.latitude ?: 0.0) != 0.0 || abs(item.longitude ?: 0.0) != 0.0)
        ) {
            if (AppViewModel.getInstance().location == null) {
                createAndAddMarkerDelayed(item)
            } else createAndAddMarker(item)
        }
    }

    // no location known yet: place the marker after a short delay
    private fun createAndAddMarkerDelayed(item: Item): Job {
        // The delay runs on the main thread's queue without holding it; the returned Job ends once
        // the marker is placed, or with the view.
        return viewLifecycleOwner.lifecycleScope.launch {
            // Waits 950 ms on the view's lifecycle scope, so the wait is cancelled if the view is
            // destroyed first.
            delay(950L)
            createAndAddMarker(item)
        }
    }

    private fun createAndAddMarker(item: Item) {
        LogUtils.d(TAG, "start place new marker to map...")
        // The flag is raised only for the synchronous placement; the Glide icon load started by
        // placeMarkerOnMap finishes after the flag has been cleared.
        isLoadingData = true
        PlantMarkerModel(item).apply {
            // Marked selected so the marker appears with its red icon and open info window; it is
            // added without the duplicate check that addItems uses.
            selected = true
            itemModels?.add(this)
            placeMarkerOnMap(this, true)
        }
        isLoadingData = false
    }

    /**
     * Delivered on the main thread, and only acted on when the user has authorised map display.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIdentifyItemEvent(event: IdentifyItemEvent) {
        if (PersistData.get("key_is_auth_to_display_on_map", false)) {
            addNewMarkerToMap(event.item)
        }
    }

    companion object {
        const val MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey"

        private const val TAG = "ExploreFragment"
        /**
         * Number of distribution markers shown at once, both on the first draw and for each
         * refresh slice.
         */
        private const val DISTRIBUTION_MARKER_PAGE_COUNT = 25
    }

    /**
     * Built lazily by startRefreshAnim; null until the first refresh that loads data.
     */
    private var refreshAnim: ObjectAnimator? = null
}

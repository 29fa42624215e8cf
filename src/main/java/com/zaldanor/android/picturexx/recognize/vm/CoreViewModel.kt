/*
 * Holds the state of one recognition session and the calls that drive it. The picked image arrives
 * in rawImageUri, and displayImageUri prefers a crop when one is set. scaleImage shrinks a bitmap
 * toward the upload size, and uploadItemToRecognize then sends the file with its location and
 * Wi-Fi state. Results are kept as parallel cmsNameList and probabilityList entries read through
 * targetIndex, and confirmItem reports the chosen name. reset clears the per-session fields so the
 * next image starts fresh.
 */
package com.zaldanor.android.picturexx.recognize.vm

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zaldanor.android.core.route.aws.UpdateItemHighQualityRequest
import com.zaldanor.android.core.utils.data.PersistData
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.component.generatedAPI.kotlinAPI.cms.CmsName
import com.zaldanor.component.generatedAPI.kotlinAPI.enums.PhotoFrom
import com.zaldanor.component.generatedAPI.kotlinAPI.item.ChangeItemCmsNameMessage
import com.zaldanor.component.generatedAPI.kotlinAPI.recognize.Location
import com.zaldanor.component.generatedAPI.kotlinAPI.recognize.RecognizeMessage
import com.zaldanor.component.generatedAPI.kotlinAPI.recognize.RecognizeSampleMessage
import com.zaldanor.data.repository.ItemRepository
import com.zaldanor.network.model.Resource
import com.zaldanor.utils.device.NetworkUtils
import com.zaldanor.utils.ui.ImageUtils
import java.io.File
import java.util.Date

class CoreViewModel : BaseViewModel() {

    /** 最初のrawImage */
    val rawImageUri: MutableLiveData<Uri> by lazy { MutableLiveData<Uri>() }
    val onImageSelected: MutableLiveData<Uri> by lazy { MutableLiveData<Uri>() }
    var cropImageUri: Uri? = null
    var rawBitmap: Bitmap? = null
    var smallImageFile: File? = null
    var isSample = false
    /**
     * Index into both cmsNameList and probabilityList; the current getters read the same position,
     * so the two lists must stay aligned.
     */
    var targetIndex = 0
    val cmsNameList = mutableListOf<CmsName>()
    val probabilityList = mutableListOf<Double>()
    var detectionStartTime: Long = 0
    var showSatisfactionDialog = true
    var uuid = 0L
    var sampleImageUrl: String? = null

    val displayImageUri: Uri?
        get() = if (cropImageUri != null) cropImageUri else rawImageUri.value

    val currentCmsName: CmsName?
        get() = cmsNameList.getOrNull(targetIndex)

    /**
     * Falls back to 0.0 when targetIndex is past the end, for example on the empty lists left by
     * reset.
     */
    val currentProbability: Double
        get() = probabilityList.getOrNull(targetIndex) ?: 0.0

    /**
     * Sets rawImageUri through value rather than postValue, so this must run on the main thread;
     * it also clears the observables registered for the recognize and sample messages.
     */
    fun reset() {
        rawImageUri.value = null

        cropImageUri = null
        smallImageFile = null
        targetIndex = 0
        isSample = false
        cmsNameList.clear()
        probabilityList.clear()
        clearObservable(RecognizeMessage::class.java)
        clearObservable(RecognizeSampleMessage::class.java)
    }

    fun addRecognizeCount() {
        // On the first call (stored count 0) the counter is seeded from the local own count plus
        // one, so an own count of 5 gives 6; afterwards it simply increments.
        when ((PersistData.get("key_start_recognize_count", 0) as Number).toInt()) {
            0 -> {
                val recognizeOwnCount =
                    (PersistData.get("key_local_recognize_own_count", 0) as Number).toInt()
                PersistData.set("key_start_recognize_count", recognizeOwnCount + 1)
            }
            else -> PersistData.set(
                "key_start_recognize_count",
                (PersistData.get(
                    "key_start_recognize_count",
                    0
                ) as Number).toInt() + 1
            )
        }
        // Stores the first recognition time only once and leaves it alone while it is non-zero.
        if ((PersistData.get("key_first_recognize_time", 0L) as Number).toLong() == 0L) {
            PersistData.set("key_first_recognize_time", System.currentTimeMillis())
        }
    }

    val surveyPopup: Boolean
        get() = !isSample && showSatisfactionDialog

    fun scaleImage(bitmap: Bitmap?): Bitmap? {
        bitmap ?: return null
        val scaleW = AppViewModel.getInstance().uploadWidth.toFloat() / bitmap.width.toFloat()
        val scaleH = AppViewModel.getInstance().uploadHeight.toFloat() / bitmap.height.toFloat()
        // Uses the larger ratio, so the bitmap shrinks only when it exceeds both upload
        // dimensions. With a 1000x800 upload size, a 2000x1000 bitmap gives ratios 0.5 and 0.8,
        // and 0.8 is applied to both axes.
        val maxScale = scaleW.coerceAtLeast(scaleH)
        return if (maxScale < 1) {
            ImageUtils.scale(bitmap, maxScale, maxScale)
        } else bitmap
    }

    /**
     * Default coordinates are read at call time and become 0.0 when no location is known; the same
     * pair fills both Location arguments.
     */
    fun uploadItemToRecognize(
        itemFile: File,
        photoFrom: PhotoFrom,
        lat: Double = AppViewModel.getInstance().location?.latitude ?: 0.0,
        lng: Double = AppViewModel.getInstance().location?.longitude ?: 0.0,
    ): LiveData<Resource<RecognizeMessage>> {
        val uploadTime = Date()
        val isWiFi = NetworkUtils.isWifiConnected()

        return request(
            RecognizeMessage::class.java,
            ItemRepository.getInstance().uploadItemToSaveMethod(itemFile,
                photoFrom, isWiFi,
                Location().also {
                    it.latitude = lat
                    it.longitude = lng
                },
                Location().also {
                    it.latitude = lat
                    it.longitude = lng
                },
                uploadTime)
        )
    }

    fun uploadOriginalImage(
        itemId: Long,
        imageUrl: String,
        filePath: String,
    ) {
        // Returns nothing, so callers see no outcome of the post.
        UpdateItemHighQualityRequest(itemId, imageUrl, true, filePath).post()
    }

    fun confirmItem(
        itemId: Long,
        cmsNameUid: String,
        cmsNameName: String,
    ): LiveData<Resource<ChangeItemCmsNameMessage>> {
        return request(
            ChangeItemCmsNameMessage::class.java,
            ItemRepository.getInstance().confirmItemMethod(
                itemId,
                cmsNameUid,
                cmsNameName
            )
        )
    }
}

/*
 * Holds the state of one identification session (raw and cropped image URIs, a compressed file,
 * candidate names and the selected index) and starts repository requests for it.
 * uploadFlowerToSave and suggestName post the response, or ErrorHandler's result, to the
 * observable keyed by their message class, while identifyFlower hands IdentifyFlowerMessage and
 * its request to the subscribe helper. reset restores every field, then calls clearObservable for
 * the upload and identify message classes.
 */
package com.zaldanor.app.vm.core

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.zaldanor.app.ext.subscribe
import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.data.repository.ItemRepository
import com.zaldanor.utils.device.NetworkUtils
import com.mirivex.generatedAPI.api.enums.PhotoFrom
import com.mirivex.generatedAPI.api.enums.ResultFrom
import com.mirivex.generatedAPI.api.item.IdentifyFlowerMessage
import com.mirivex.generatedAPI.api.item.SubmitItemSuggestionMessage
import com.mirivex.generatedAPI.api.item.UploadFlowerToSaveMessage
import com.mirivex.generatedAPI.api.model.FlowerNameInfo
import com.mirivex.generatedAPI.api.model.Item
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File

class CoreViewModel : BaseViewModel() {

    //当前选中识别项的index
    var targetIndex = 0
    var item: Item? = null
    //待识别的原图(原图识别）
    val rawImageUri: MutableLiveData<Uri> by lazy { MutableLiveData<Uri>() }
    //待识别的裁剪图（裁剪图识别）
    val cropImageUri: MutableLiveData<Uri> by lazy { MutableLiveData<Uri>() }
    //待识别的压缩图
    var smallImageFile: File? = null
    //识别结果
    val flowerNameInfos: MutableLiveData<List<FlowerNameInfo>> by lazy { MutableLiveData<List<FlowerNameInfo>>() }

    /**
     * True only when targetIndex lies inside the result list, item is set and that entry is
     * non-null; with no results the size counts as 0, so even index 0 fails, and with three
     * results index 3 fails.
     */
    val needIdentify: Boolean
        get() = targetIndex >= 0
                && targetIndex < (flowerNameInfos.value?.size ?: 0)
                && item != null
                && flowerNameInfos.value?.get(targetIndex) != null

    fun reset() {
        rawImageUri.value = null
        cropImageUri.value = null
        smallImageFile = null
        flowerNameInfos.value = null
        targetIndex = 0
        item = null
        clearObservable(UploadFlowerToSaveMessage::class.java)
        clearObservable(IdentifyFlowerMessage::class.java)
    }

    /**
     * Default coordinates are read from AppViewModel's location on each call, falling back to 0.0
     * when there is none.
     */
    fun uploadFlowerToSave(
        file: File,
        photoFrom: PhotoFrom,
        reShoot: Boolean?,
        lat: Double = AppViewModel.getInstance().location?.latitude ?: 0.0,
        lng: Double = AppViewModel.getInstance().location?.longitude ?: 0.0
    ): Disposable {
        val time = System.currentTimeMillis()
        val wifi = NetworkUtils.isWifiConnected()
        // The one coordinate pair is passed twice, longitude before latitude, with the time and
        // Wi-Fi state taken just above.
        return ItemRepository.getInstance()
            .uploadFlowerToSave(lng, lat, lng, lat, file, time, photoFrom, reShoot, wifi)
            .subscribe(Consumer {
                getObservable(UploadFlowerToSaveMessage::class.java).value = it
            }, Consumer {
                // Failures reach the same observable as successes, so one observer handles both.
                getObservable(UploadFlowerToSaveMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }

    /**
     * complete is passed as both trailing callbacks of subscribe.
     */
    fun identifyFlower(
        itemId: Long,
        name: String?,
        uid: String?,
        resultFrom: ResultFrom,
        complete: () -> Unit = {}
    ): Disposable {
        return subscribe(
            IdentifyFlowerMessage::class.java,
            ItemRepository.getInstance()
                .identifyFlower(itemId, name, uid, resultFrom),
            { complete() },
            { complete() }
        )
    }

    /**
     * Only posts the response, or ErrorHandler's result, to the SubmitItemSuggestionMessage
     * observable; no field here changes.
     */
    fun suggestName(itemId: Long?, name: String, type: Int = 3): Disposable {
        return ItemRepository.getInstance()
            .submitItemSuggestion(itemId, name, type)
            .subscribe(Consumer {
                getObservable(SubmitItemSuggestionMessage::class.java).value = it
            }, Consumer {
                getObservable(SubmitItemSuggestionMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }
}

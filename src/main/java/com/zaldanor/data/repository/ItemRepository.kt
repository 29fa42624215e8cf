package com.zaldanor.data.repository

import androidx.lifecycle.LiveData
import com.zaldanor.android.core.utils.data.PersistData
import com.zaldanor.base.repository.BaseRepository
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.component.generatedAPI.kotlinAPI.cms.GetCmsArticlesMessage
import com.zaldanor.component.generatedAPI.kotlinAPI.cms.GetCmsNameMessage
import com.zaldanor.component.generatedAPI.kotlinAPI.enums.CmsFormat
import com.zaldanor.component.generatedAPI.kotlinAPI.enums.LanguageCode
import com.zaldanor.component.generatedAPI.kotlinAPI.enums.PhotoFrom
import com.zaldanor.component.generatedAPI.kotlinAPI.item.ChangeItemCmsNameMessage
import com.zaldanor.component.generatedAPI.kotlinAPI.item.DeleteItemMessage
import com.zaldanor.component.generatedAPI.kotlinAPI.item.GetItemDetailMessage
import com.zaldanor.component.generatedAPI.kotlinAPI.item.ListMyCollectionsMessage
import com.zaldanor.component.generatedAPI.kotlinAPI.recognize.Location
import com.zaldanor.component.generatedAPI.kotlinAPI.recognize.RecognizeMessage
import com.zaldanor.network.model.Resource
import java.io.File
import java.util.Date

class ItemRepository : BaseRepository() {
    companion object {
        /**
         * Created once on first access; SYNCHRONIZED makes concurrent first callers share the same
         * instance.
         */
        val instance: ItemRepository by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ItemRepository()
        }
    }

    /**
     * get user collections  network method
     */
    fun getAllCollectionsMethod(signatureImageUrl: Boolean = true): LiveData<Resource<ListMyCollectionsMessage>> {
        return appServer.sendMessage(ListMyCollectionsMessage(null, signatureImageUrl))
    }

    /**
     * get item detail network method
     */
    fun getItemDetailMethod(itemId: Long, signatureImageUrl: Boolean = true): LiveData<Resource<GetItemDetailMessage>> {
        // Language and country are read from AppViewModel on every call, so a later locale change
        // applies to the next request.
        return appServer.sendMessage(GetItemDetailMessage(itemId, AppViewModel.instance.languageCode,
                AppViewModel.instance.countryCode, signatureImageUrl))
    }

    /**
     * confirm item network method
     */
    fun confirmItemMethod(itemId: Long, cmsNameId: String, cmsNameName: String): LiveData<Resource<ChangeItemCmsNameMessage>> {
        return appServer.sendMessage(ChangeItemCmsNameMessage(itemId, cmsNameId, cmsNameName))
    }

    /**
     * delete item network method
     */
    fun deleteItemMethod(itemId: Long): LiveData<Resource<DeleteItemMessage>> {
        return appServer.sendMessage(DeleteItemMessage(itemId = itemId))
    }

    /**
     * get home article network method
     */
    fun getHomeArticlesMethod(languageCode: LanguageCode? = null): LiveData<Resource<GetCmsArticlesMessage>> {
        // A null languageCode falls back to the app's current language from AppViewModel.
        return appServer.sendMessage(GetCmsArticlesMessage(null, languageCode ?: AppViewModel.instance.languageCode))
    }

    /**
     * get cms name detail information network method
     */
    fun getCmsNameDetailMethod(cmsNameId: String): LiveData<Resource<GetCmsNameMessage>> {
        // Locale values are read per call rather than cached in this repository.
        return appServer.sendMessage(GetCmsNameMessage(cmsNameId, languageCode = AppViewModel.instance.languageCode,
                countryCode = AppViewModel.instance.countryCode))
    }

    /**
     * upload item network method to get cms name and item id
     */
    fun uploadItemToSaveMethod(itemImage: File, photoFrom: PhotoFrom, wifi: Boolean?, shootLocation: Location?,
                               uploadLocation: Location?, shootDate: Date?): LiveData<Resource<RecognizeMessage>> {
        // Requests markdown CMS content. A null wifi flag is sent as true. The recognize count is
        // only read here from PersistData under "key_start_recognize_count", defaulting to 0 when
        // never stored.
        return appServer.sendMessage(RecognizeMessage(AppViewModel.instance.languageCode,
                AppViewModel.instance.countryCode, CmsFormat.MARKDOWN, itemImage, shootLocation, uploadLocation,
                shootDate, photoFrom, wifi ?: true, PersistData.get("key_start_recognize_count", 0)))
    }

}

/*
 * Holds shared state for CMS views: the item id, the sample flag, the loaded CmsName and
 * ItemDetail, and the lists used to compare similar images. It also fetches item detail or CMS
 * name detail from ItemRepository as LiveData Resources through BaseViewModel.request. The fields
 * are plain mutable vars with no synchronization, and they keep their defaults until callers
 * assign them.
 */
package com.zaldanor.android.picturexx.recognize.vm

import androidx.lifecycle.LiveData

import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.component.generatedAPI.kotlinAPI.cms.CmsImage
import com.zaldanor.component.generatedAPI.kotlinAPI.cms.CmsName
import com.zaldanor.component.generatedAPI.kotlinAPI.cms.GetCmsNameMessage
import com.zaldanor.component.generatedAPI.kotlinAPI.item.GetItemDetailMessage
import com.zaldanor.component.generatedAPI.kotlinAPI.item.ItemDetail
import com.zaldanor.data.repository.ItemRepository
import com.zaldanor.network.model.Resource

open class BaseCmsViewModel: BaseViewModel() {
    var itemUUid: Long = 0
    var isSample: Boolean = false
    var cmsName: CmsName? = null
    var itemDetail: ItemDetail? = null
    var detailImageUrl: String? = null
    var compareSimilarImages = listOf<CmsImage>()
    var compareDescriptions: List<String>? = listOf()
    var compareTags = listOf<String>()
    /**
     * Starts at 0, the first entry of the comparison lists.
     */
    var compareIndex = 0
    var compareRawImageUrl: String? = null

    fun getItemDetail(itemId: Long) : LiveData<Resource<GetItemDetailMessage>> {
        return request(GetItemDetailMessage::class.java, ItemRepository.getInstance().getItemDetailMethod(itemId))
    }

    fun getCmsNameDetail(cmsNameId: String) : LiveData<Resource<GetCmsNameMessage>> {
        return request(GetCmsNameMessage::class.java, ItemRepository.getInstance().getCmsNameDetailMethod(cmsNameId))
    }
}

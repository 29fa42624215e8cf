/*
 * Backs a screen where the user searches names by keyword and confirms one for an item. Both calls
 * hand a repository method and its message class to request and return the resulting LiveData.
 */
package com.zaldanor.android.picturexx.recognize.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.cmssearch.generatedAPI.kotlinAPI.cmssearch.CmsSearchMessage
import com.zaldanor.component.generatedAPI.kotlinAPI.item.ChangeItemCmsNameMessage
import com.zaldanor.data.repository.ItemRepository
import com.zaldanor.data.repository.SearchRepository
import com.zaldanor.network.model.Resource

open class ResultChangeViewModel: BaseViewModel() {
    /**
     * Fetched once per view model, while ItemRepository is looked up on each confirm.
     */
    private val searchRepository = SearchRepository.getInstance()
    var searchWord = MutableLiveData<String>()

    fun searchResult(keyword: String): LiveData<Resource<CmsSearchMessage>>{
        return request(CmsSearchMessage::class.java, searchRepository.searchMethod(keyword))
    }

    fun sendResultConfirmMessage(
        itemId: Long,
        flowerName: String,
        uid: String,
    ): LiveData<Resource<ChangeItemCmsNameMessage>> {
        // uid is passed before flowerName to match confirmItemMethod's uid-then-name order, which
        // differs from this method's own parameter order.
        return request(
            ChangeItemCmsNameMessage::class.java,
            ItemRepository.getInstance().confirmItemMethod(
                itemId,
                uid, flowerName
            )
        )
    }
}

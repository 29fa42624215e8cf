/*
 * Gives RefreshableViewModel its home CMS article feed. loadData fetches English articles through
 * ItemRepository, and parseData takes the articles list from each response. Each article's url
 * serves as its item id.
 */
package com.zaldanor.android.picturexx.splash.vm.main

import androidx.lifecycle.LiveData
import com.zaldanor.android.picturexx.splash.vm.RefreshableViewModel
import com.zaldanor.component.generatedAPI.kotlinAPI.cms.CmsArticle
import com.zaldanor.component.generatedAPI.kotlinAPI.cms.GetCmsArticlesMessage
import com.zaldanor.component.generatedAPI.kotlinAPI.enums.LanguageCode
import com.zaldanor.data.repository.ItemRepository
import com.zaldanor.network.model.Resource

class HomeViewModel : RefreshableViewModel<GetCmsArticlesMessage, CmsArticle>() {
    override val apiClass: Class<GetCmsArticlesMessage>
        get() = GetCmsArticlesMessage::class.java
    
    override fun loadData(): LiveData<Resource<GetCmsArticlesMessage>> {
        return ItemRepository.getInstance().getHomeArticlesMethod(LanguageCode.English)
    }

    /**
     * This is a separate request through request() that passes no language to
     * getHomeArticlesMethod, unlike loadData.
     */
    fun getHomeArticles(): LiveData<Resource<GetCmsArticlesMessage>> {
        return request(GetCmsArticlesMessage::class.java, ItemRepository.getInstance().getHomeArticlesMethod())
    }

    override fun parseData(data: GetCmsArticlesMessage?): List<CmsArticle>? {
        return data?.articles
    }
    override val itemClass: Class<CmsArticle>
        get() = CmsArticle::class.java

    /**
     * A null url yields a null id.
     */
    override fun getItemId(item: CmsArticle): Any? {
        return item.url
    }
}

/*
 * Pages through homepage wallpapers from GalleryRepository and unwraps each GetHomepagesMessage
 * into its homepages list for the paging base class, which keys items by homepageId. like sends a
 * collect request and, when the reply arrives, changes the wallpaper object in place before it
 * publishes the CollectMessage result. Views that hold that same object therefore see the new
 * state.
 */
package com.zaldanor.app.vm.gallery

import androidx.lifecycle.MutableLiveData
import com.zaldanor.app.vm.PageableViewModel
import com.zaldanor.base.model.Resource
import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.data.repository.GalleryRepository
import com.mirivex.generatedAPI.api.enums.CollectType
import com.mirivex.generatedAPI.api.homepage.GetHomepagesMessage
import com.mirivex.generatedAPI.api.model.Homepage
import com.mirivex.generatedAPI.api.user.CollectMessage
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class WallpapersViewModel : PageableViewModel<GetHomepagesMessage, Homepage>() {
    val selectedPosition = MutableLiveData<Int>()

    override fun getItemId(item: Homepage): Any {
        return item.homepageId
    }

    fun like(wallpaper: Homepage): Disposable {
        return GalleryRepository.getInstance()
                .collect(wallpaper.homepageId.toString(), CollectType.TypeHomepage)
                .subscribe(
                        {
                            // A null reply or null data counts as not collected, so the count
                            // drops by one. For example, collectCount 5 becomes 6 when collected
                            // is true and 4 otherwise.
                            val collected = it?.data?.isCollected == true
                            wallpaper.isCollected = collected
                            wallpaper.collectCount = wallpaper.collectCount + if (collected) 1 else -1
                            getObservable<CollectMessage>().value = it
                        },
                        { getObservable<CollectMessage>().value = ErrorHandler.handleError(it) }
                )
    }

    override fun getApiClass(): Class<GetHomepagesMessage> {
        return GetHomepagesMessage::class.java
    }

    override fun getItemClass(): Class<Homepage> {
        return Homepage::class.java
    }

    override fun loadData(page: Int): Observable<Resource<GetHomepagesMessage>> {
        return GalleryRepository.getInstance().getHomePages(page)
    }

    override fun parseData(data: GetHomepagesMessage?): List<Homepage>? {
        return data?.homepages
    }
}

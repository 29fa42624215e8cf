/*
 * Holds map helpers: an overlap ratio from circle geometry and a nearby-items request whose reply
 * or error is published on the GetNearbyItemsMessage observable.
 */
package com.zaldanor.app.vm.main

import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.data.repository.ItemRepository
import com.zaldanor.utils.ui.ViewUtils
import com.mirivex.generatedAPI.api.item.GetNearbyItemsMessage
import io.reactivex.disposables.Disposable

class ExploreViewModel : BaseViewModel() {
    val radius = ViewUtils.dp2px(28F)

    /**
     * 计算 percent 的百分比
     * */
    fun calculateRatio(distance: Double): Double {
        // The result is the share of a circle of this pixel radius that an equal circle covers
        // when its centre lies distance away. It is 1 at distance 0 and 0 at twice the radius, and
        // it is NaN beyond that because acos gets an argument above 1.
        val alpha = 2 * Math.acos(distance / radius / 2)
        return (alpha - Math.sin(alpha)) / Math.PI
    }

    fun getNearbyItems(longitude: Double, latitude: Double, distance: Double, scaleLevel: Int, page: Int): Disposable {
        return ItemRepository.getInstance().getNearbyItems(longitude, latitude, distance, scaleLevel, page)
            .subscribe(
                { getObservable<GetNearbyItemsMessage>().value = it },
                { getObservable<GetNearbyItemsMessage>().value = ErrorHandler.handleError(it) }
            )
    }
}

/*
 * Shared repository that requests paged homepage data and sends collect actions through
 * ServerConnector, wrapping each response in Resource.success.
 */
package com.zaldanor.data.repository

import com.zaldanor.base.model.Resource
import com.zaldanor.base.server.ServerConnector
import com.mirivex.generatedAPI.api.enums.CollectType
import com.mirivex.generatedAPI.api.homepage.GetHomepagesMessage
import com.mirivex.generatedAPI.api.user.CollectMessage
import io.reactivex.Observable
import kotlin.LazyThreadSafetyMode

class GalleryRepository private constructor() {

    companion object {

        /**
         * A single instance, created lazily under a lock on first access.
         */
        val instance: GalleryRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            GalleryRepository()
        }
        @JvmName("instance") fun getInstance() = instance

    }

    fun getHomePages(page: Int): Observable<Resource<GetHomepagesMessage>> =
        ServerConnector.sendMessage(GetHomepagesMessage(page)).map { Resource.success(it) }

    /**
     * CollectMessage takes the type first, so the arguments are passed in the reverse of this
     * method's order.
     */
    fun collect(id: String, type: CollectType): Observable<Resource<CollectMessage>> =
        ServerConnector.sendMessage(CollectMessage(type, id)).map { Resource.success(it) }

}

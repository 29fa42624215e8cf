/*
 * Fetches rank data for a rank type from the server through one lazily created shared instance,
 * wrapping each reply as a successful Resource.
 */
package com.zaldanor.data.repository

import com.zaldanor.base.model.Resource
import com.zaldanor.base.server.ServerConnector
import com.mirivex.generatedAPI.api.config.GetRankDataMessage
import com.mirivex.generatedAPI.api.enums.RankType
import io.reactivex.Observable

class RankRepository private constructor(){

    companion object {
        /**
         * Single instance of [RankRepository].
         */
        val instance: RankRepository by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RankRepository()
        }
        /**
         * Renamed on the JVM to instance() so it does not clash with the getter generated for the
         * instance property.
         */
        @JvmName("instance") fun getInstance() = instance
    }

    /**
     * Only replies are mapped; a failure from sendMessage stays an Observable error, not a
     * Resource.
     */
    fun getRankData(rankType: RankType): Observable<Resource<GetRankDataMessage>> =
            ServerConnector.sendMessage(GetRankDataMessage(rankType))
                    .map { Resource.success(it) }
}

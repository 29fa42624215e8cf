/*
 * Singleton front for item, comment, footprint, identification and upload calls to the server.
 * Each method builds one generated API message from its arguments, sends it through
 * ServerConnector, and maps every reply into Resource.success, so callers get an Observable of
 * Resource. No loading or error Resource is produced here: an error from the Observable passes
 * through map untouched, so subscribers must handle onError themselves. The class keeps no state
 * between calls, and no argument is checked before it is sent.
 */
package com.zaldanor.data.repository

import com.zaldanor.base.model.Resource
import com.zaldanor.base.server.ServerConnector
import com.mirivex.generatedAPI.api.comment.AddCommentMessage
import com.mirivex.generatedAPI.api.comment.CancelCommentMessage
import com.mirivex.generatedAPI.api.comment.CheckCommentFlowerNameSuggestionMessage
import com.mirivex.generatedAPI.api.enums.IdentifyPageCategory
import com.mirivex.generatedAPI.api.enums.PhotoFrom
import com.mirivex.generatedAPI.api.enums.ResultFrom
import com.mirivex.generatedAPI.api.item.GetFootprintItemsMessage
import com.mirivex.generatedAPI.api.item.GetIdentifyItemsMessage
import com.mirivex.generatedAPI.api.item.GetItemDetailMessage
import com.mirivex.generatedAPI.api.item.GetNearbyItemsMessage
import com.mirivex.generatedAPI.api.item.HideFootprintItemMessage
import com.mirivex.generatedAPI.api.item.IdentifyFlowerMessage
import com.mirivex.generatedAPI.api.item.SubmitItemSuggestionMessage
import com.mirivex.generatedAPI.api.item.UploadFlowerToSaveMessage
import io.reactivex.Observable
import java.io.File

/**
 * The private constructor forces every caller to use the shared instance below.
 */
class ItemRepository private constructor() {
    companion object {
        /**
         * Built on first access under a lock, so concurrent first callers share one instance.
         */
        val instance: ItemRepository by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ItemRepository()
        }
        @JvmName("instance") fun getInstance() = instance
    }

    /**
     * itemId and isPlantCare may be null and reach the message as given; authKey must be non-null.
     */
    fun getItemDetail(itemId: Long?, authKey: String, isPlantCare: Boolean?): Observable<Resource<GetItemDetailMessage>> {
        return ServerConnector.sendMessage(GetItemDetailMessage(itemId, authKey, isPlantCare))
                .map { Resource.success(it) }
    }

    /**
     * confirm defaults to null, so callers that omit it pass null into the message; type is a
     * plain Int with no range enforced here.
     */
    fun submitItemSuggestion(itemId: Long?, name: String, type: Int, confirm: Boolean? = null): Observable<Resource<SubmitItemSuggestionMessage>> {
        return ServerConnector.sendMessage(SubmitItemSuggestionMessage(itemId, name, type, confirm))
                .map { Resource.success(it) }
    }

    /**
     * All five arguments are nullable, including imageUrls and content, and each one reaches the
     * message unchanged.
     */
    fun addComment(toUserId: Long?, itemId: Long?, toCommentId: Long?, imageUrls: List<String>?, content: String?): Observable<Resource<AddCommentMessage>> {
        return ServerConnector.sendMessage(AddCommentMessage(toUserId, itemId, toCommentId, imageUrls, content))
                .map { Resource.success(it) }
    }

    fun cancelComment(commentId: Long?): Observable<Resource<CancelCommentMessage>> {
        return ServerConnector.sendMessage(CancelCommentMessage(commentId))
                .map { Resource.success(it) }
    }

    /**
     * type is forwarded as a raw Int, as in submitItemSuggestion.
     */
    fun checkCommentFlowerNameSuggestion(itemId: Long?, userId: Long?, flowerName: String?, type: Int): Observable<Resource<CheckCommentFlowerNameSuggestionMessage>> {
        return ServerConnector.sendMessage(CheckCommentFlowerNameSuggestionMessage(itemId, userId, flowerName, type))
                .map { Resource.success(it) }
    }

    /**
     * userId is an Int here although other methods take Long ids; offset and limit page through
     * results with no bounds check, e.g. offset 20 with limit 10 asks for the ten entries after
     * the first twenty.
     */
    fun getFootprintItems(userId: Int, offset: Int, limit: Int): Observable<Resource<GetFootprintItemsMessage>> {
        return ServerConnector.sendMessage(GetFootprintItemsMessage(userId, offset, limit))
                .map { Resource.success(it) }
    }

    fun hideFootprint(itemId: Long?): Observable<Resource<HideFootprintItemMessage>> {
        return ServerConnector.sendMessage(HideFootprintItemMessage(itemId))
                .map { Resource.success(it) }
    }

    /**
     * page and category go into the message unchanged; nothing here limits the page number.
     */
    fun getIdentifyItems(page: Int, category: IdentifyPageCategory): Observable<Resource<GetIdentifyItemsMessage>> {
        return ServerConnector.sendMessage(GetIdentifyItemsMessage(page, category))
                .map { Resource.success(it) }
    }

    /**
     * Longitude comes before latitude, so swapping the two queries a different place; distance and
     * scaleLevel are forwarded without conversion.
     */
    fun getNearbyItems(longitude: Double, latitude: Double, distance: Double, scaleLevel: Int, page: Int): Observable<Resource<GetNearbyItemsMessage>> {
        return ServerConnector.sendMessage(GetNearbyItemsMessage(longitude, latitude, distance, scaleLevel, page))
                .map { Resource.success(it) }
    }

    /**
     * The image goes up as a file part; the shoot and upload coordinates are sent as given.
     */
    fun uploadFlowerToSave(shootLongitude: Double, shootLatitude: Double, uploadLongitude: Double, uploadLatitude: Double, file: File,
                           time: Long, photoFrom: PhotoFrom, reShoot: Boolean?, wifi: Boolean): Observable<Resource<UploadFlowerToSaveMessage>> {
        // time is sent as a raw Long and reShoot may be null; wifi and photoFrom are forwarded as
        // given.
        return ServerConnector.sendMessage(UploadFlowerToSaveMessage(shootLongitude, shootLatitude, uploadLongitude, uploadLatitude,
                file, time, photoFrom, reShoot, wifi))
                .map { Resource.success(it) }
    }

    /**
     * Unlike the other item calls, itemId is non-null here, so the message always names an item.
     */
    fun identifyFlower(itemId: Long, name: String?, uid: String?, resultFrom: ResultFrom): Observable<Resource<IdentifyFlowerMessage>> {
        return ServerConnector.sendMessage(IdentifyFlowerMessage(itemId, name, uid, resultFrom))
                .map { Resource.success(it) }
    }
}

/*
 * Pages through identify items in the CategoryUnknown category and adds three per-item actions:
 * collecting, commenting and suggesting a name. Each action subscribes to a repository call,
 * changes the Item in place on success, and then publishes the response on the observable typed by
 * its message class. Failures publish ErrorHandler.handleError's value on that same observable.
 * addItem puts a new item at the head of the paged list and republishes the list.
 */
package com.zaldanor.app.vm.main

import com.zaldanor.app.vm.PageableViewModel
import com.zaldanor.base.model.Resource
import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.data.repository.GalleryRepository
import com.zaldanor.data.repository.ItemRepository
import com.mirivex.generatedAPI.api.comment.AddCommentMessage
import com.mirivex.generatedAPI.api.enums.CollectType
import com.mirivex.generatedAPI.api.enums.IdentifyPageCategory
import com.mirivex.generatedAPI.api.item.GetIdentifyItemsMessage
import com.mirivex.generatedAPI.api.item.SubmitItemSuggestionMessage
import com.mirivex.generatedAPI.api.model.Comment
import com.mirivex.generatedAPI.api.model.Item
import com.mirivex.generatedAPI.api.model.ItemSuggestion
import com.mirivex.generatedAPI.api.user.CollectMessage
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class CommunityViewModel : PageableViewModel<GetIdentifyItemsMessage, Item>() {
    override fun getItemId(item: Item): Any {
        return item.itemId
    }

    override fun getApiClass(): Class<GetIdentifyItemsMessage> {
        return GetIdentifyItemsMessage::class.java
    }

    override fun getItemClass(): Class<Item> {
        return Item::class.java
    }

    override fun loadData(page: Int): Observable<Resource<GetIdentifyItemsMessage>> {
        return ItemRepository.getInstance().getIdentifyItems(page, IdentifyPageCategory.CategoryUnknown)
    }

    override fun parseData(data: GetIdentifyItemsMessage?): List<Item>? {
        return data?.items
    }

    fun collect(item: Item): Disposable {
        return GalleryRepository.getInstance()
            .collect(item.itemId.toString(), CollectType.TypeItem)
            .subscribe(
                { it: Resource<CollectMessage>? ->
                    val collected = it?.data?.isCollected == true
                    item.isCollected = collected
                    // A missing collectCount is taken as 0, and a null reply counts as not
                    // collected. For example, a null count with collected false gives -1, and a
                    // count of 3 with collected true gives 4.
                    item.collectCount = (item.collectCount ?: 0) + if (collected) 1 else -1
                    getObservable<CollectMessage>().value = it
                },
                { getObservable<CollectMessage>().value = ErrorHandler.handleError(it) }
            )
    }

    fun addComment(item: Item, toUserId: Long?, toCommentId: Long?, imageUrls: List<String>?, content: String?): Disposable {
        return ItemRepository.getInstance()
            .addComment(toUserId, item.itemId, toCommentId, imageUrls, content)
            .subscribe(
                { it: Resource<AddCommentMessage>? ->
                    if (it?.data?.comment != null) {
                        // A reply without a comment publishes nothing, so observers hear of
                        // success only when the new comment is present. The comment is appended at
                        // the end, and the list, created here if the item had none, is stored back
                        // with setComments.
                        val comments = item.comments ?: mutableListOf<Comment?>()
                        comments.add(it.data.comment)
                        item.setComments(comments)
                        getObservable<AddCommentMessage>().value = it
                    }
                },
                { it: Throwable -> getObservable<AddCommentMessage>().setValue(ErrorHandler.handleError(it)) }
            )
    }

    /**
     * type defaults to 1, and the last argument is always false in this call.
     */
    fun suggestName(item: Item, name: String, type: Int = 1): Disposable {
        return ItemRepository.getInstance().submitItemSuggestion(item.itemId, name, type, false)
            .subscribe(
                { it: Resource<SubmitItemSuggestionMessage>? ->
                    if (it?.data?.itemSuggestion != null) {
                        val itemSuggestions = item.itemSuggestions ?: mutableListOf<ItemSuggestion?>()
                        // The new suggestion goes to index 0, so the newest one comes first. As
                        // with comments, a reply that lacks itemSuggestion is not published.
                        itemSuggestions.add(0, it.data.itemSuggestion)
                        item.itemSuggestions = itemSuggestions
                        getObservable<SubmitItemSuggestionMessage>().value = it
                    }
                },
                { it: Throwable -> getObservable<SubmitItemSuggestionMessage>().setValue(ErrorHandler.handleError(it)) }
            )
    }

    fun addItem(item: Item) {
        dataList.add(0, item)
        // dataList itself, not a copy, is published, so observers receive the same list instance
        // that later edits change.
        getListObservable<Item>(getItemClass()).value = Resource.success(dataList)
    }
}

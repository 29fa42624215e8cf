/*
 * Caches one item's detail with its suggestion and comment lists and keeps them in step with each
 * write request. getItemDetail must succeed first, since the other methods read the lateinit item.
 * Each write then changes the shared list, assigns it back onto item, posts Resource.success of
 * that list to the list observable for its type, and finally posts the response to its message
 * observable. collect and voteSuggestionName drop errors; the others post ErrorHandler's result.
 */
package com.zaldanor.app.vm.detail

import com.zaldanor.app.ext.STATUS_CONFIRM
import com.zaldanor.base.model.Resource
import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.data.repository.GalleryRepository
import com.zaldanor.data.repository.ItemRepository
import com.mirivex.generatedAPI.api.comment.AddCommentMessage
import com.mirivex.generatedAPI.api.comment.CancelCommentMessage
import com.mirivex.generatedAPI.api.comment.CheckCommentFlowerNameSuggestionMessage
import com.mirivex.generatedAPI.api.enums.CollectType
import com.mirivex.generatedAPI.api.item.GetItemDetailMessage
import com.mirivex.generatedAPI.api.item.SubmitItemSuggestionMessage
import com.mirivex.generatedAPI.api.model.Comment
import com.mirivex.generatedAPI.api.model.Item
import com.mirivex.generatedAPI.api.model.ItemSuggestion
import com.mirivex.generatedAPI.api.user.CollectMessage
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class DetailViewModel : BaseViewModel() {

    /**
     * Reading this before getItemDetail has stored an item throws
     * UninitializedPropertyAccessException.
     */
    lateinit var item: Item
    val suggestions: MutableList<ItemSuggestion> = mutableListOf()
    val comments: MutableList<Comment> = mutableListOf()

    /**
     * The response is posted first; if it carries no item, nothing else changes.
     */
    fun getItemDetail(itemId: Long?, authKey: String, isPlantCare: Boolean? = false): Disposable {
        return ItemRepository.getInstance()
            .getItemDetail(itemId, authKey, isPlantCare)
            .subscribe(Consumer { res ->
                getObservable(GetItemDetailMessage::class.java).value = res
                res?.data?.item?.let {
                    item = it
                    // suggestions are only shown while the item status is not 1
                    if (item.status != item.STATUS_CONFIRM) {
                        // A later call (the screen shown again) replaces the entries of an earlier one.
                        suggestions.clear()
                        suggestions.addAll(item.itemSuggestions)
                        getListObservable(ItemSuggestion::class.java).value = Resource.success(suggestions)
                    }
                    // Comments are replaced on every successful load, whatever the status.
                    comments.clear()
                    comments.addAll(item.comments)
                    getListObservable(Comment::class.java).value = Resource.success(comments)
                }
            }, Consumer {
                getObservable(GetItemDetailMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }

    /**
     * The new suggestion goes to index 0 so the newest shows first; if the response holds none,
     * neither observable fires.
     */
    fun suggestName(itemId: Long?, name: String, type: Int = 1): Disposable {
        return ItemRepository.getInstance()
            .submitItemSuggestion(itemId, name, type, false)
            .subscribe(Consumer { res ->
                res?.data?.itemSuggestion?.let {
                    suggestions.add(0, it)
                    item.itemSuggestions = suggestions
                    getListObservable(ItemSuggestion::class.java).value = Resource.success(suggestions)
                    getObservable(SubmitItemSuggestionMessage::class.java).value = res
                }
            }, Consumer {
                getObservable(SubmitItemSuggestionMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }

    /**
     * The returned comment is appended to the end, and the message is posted only when one is
     * present.
     */
    fun addComment(
        toUserId: Long?,
        itemId: Long?,
        toCommentId: Long?,
        imageUrls: MutableList<String>?,
        content: String?
    ): Disposable {
        return ItemRepository.getInstance()
            .addComment(toUserId, itemId, toCommentId, imageUrls, content)
            .subscribe(Consumer { res ->
                res?.data?.comment?.let {
                    comments.add(it)
                    item.comments = comments
                    getListObservable(Comment::class.java).value = Resource.success(comments)
                    getObservable(AddCommentMessage::class.java).value = res
                }
            }, Consumer {
                getObservable(AddCommentMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }

    /**
     * Removal runs on any successful response without checking its data; a comment not in the list
     * leaves it unchanged but still republished.
     */
    fun cancelComment(comment: Comment): Disposable {
        return ItemRepository.getInstance()
            .cancelComment(comment.commentId)
            .subscribe(Consumer { res ->
                comments.remove(comment)
                item.comments = comments
                getListObservable(Comment::class.java).value = Resource.success(comments)
                getObservable(CancelCommentMessage::class.java).value = res
            }, Consumer {
                getObservable(CancelCommentMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }

    fun collect(): Disposable {
        return GalleryRepository.getInstance()
            .collect(item.itemId.toString(), CollectType.TypeItem)
            .subscribe(Consumer {
                val isCollected = it?.data?.isCollected == true
                item.isCollected = isCollected
                // Null response data counts as not collected; a null count starts at 0, so
                // collecting gives 1, and uncollecting from 5 gives 4.
                item.collectCount = (item.collectCount ?: 0) + if (isCollected) 1 else -1
                getObservable(CollectMessage::class.java).value = it
            }, Consumer { })
    }

    /**
     * The vote is sent with the suggester's user id, flower name and a type of 2.
     */
    fun voteSuggestionName(itemSuggestion: ItemSuggestion): Disposable {
        return ItemRepository.getInstance()
            .checkCommentFlowerNameSuggestion(
                item.itemId, itemSuggestion.user.userId, itemSuggestion.flowerName, 2)
            .subscribe(Consumer {
                // With [A, B, C], voting on B that returns B' gives [A, B', C]; a response with no
                // suggestion gives [A, C].
                it?.data?.itemSuggestion?.let { newSuggestion ->
                    suggestions[suggestions.indexOf(itemSuggestion)] = newSuggestion
                } ?: suggestions.remove(itemSuggestion)
                item.itemSuggestions = suggestions
                getListObservable(ItemSuggestion::class.java).value = Resource.success(suggestions)
                getObservable(CheckCommentFlowerNameSuggestionMessage::class.java).value = it
            }, Consumer { })
    }

}

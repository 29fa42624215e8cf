/*
 * Feeds a pager with notice messages: the flag fixed at construction goes to the repository on
 * every page load, each response's message list becomes that page's items, and notice ids tell
 * items apart.
 */
package com.zaldanor.app.vm.notice

import androidx.lifecycle.MutableLiveData
import com.zaldanor.app.vm.PageableViewModel
import com.zaldanor.base.model.Resource
import com.zaldanor.data.repository.MessageRepository
import com.mirivex.generatedAPI.api.message.GetMessagesMessage
import com.mirivex.generatedAPI.api.model.Message
import io.reactivex.Observable

open class BaseNoticesViewModel(private val dynamic: Boolean) :
    PageableViewModel<GetMessagesMessage, Message>() {

    var unreadCount = MutableLiveData<Int>()

    override fun getApiClass(): Class<GetMessagesMessage> {
        return GetMessagesMessage::class.java
    }

    override fun getItemClass(): Class<Message> {
        return Message::class.java
    }

    override fun getItemId(item: Message): Any {
        return item.noticeId
    }

    override fun loadData(page: Int): Observable<Resource<GetMessagesMessage>> {
        return MessageRepository.getInstance().getMessages(dynamic, page)
    }
    
    /**
     * A null response yields a null list rather than an empty one.
     */
    override fun parseData(data: GetMessagesMessage?): List<Message>? {
        return data?.messages
    }

    /**
     * A missing count is treated as zero, so null or 0 gives true and 3 gives false.
     */
    fun isReadied(): Boolean {
        return unreadCount.value ?: 0 <= 0
    }
    
}

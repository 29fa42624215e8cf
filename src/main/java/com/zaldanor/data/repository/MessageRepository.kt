/*
 * Shared repository for fetching message pages and for marking one message or all messages read.
 * Each call sends one message through ServerConnector and maps the response to Resource.success.
 */
package com.zaldanor.data.repository

import com.zaldanor.base.model.Resource
import com.zaldanor.base.server.ServerConnector
import com.mirivex.generatedAPI.api.message.GetMessagesMessage
import com.mirivex.generatedAPI.api.message.ReadMessageMessage
import com.mirivex.generatedAPI.api.message.ReadMessagesMessage
import io.reactivex.Observable
import kotlin.LazyThreadSafetyMode

class MessageRepository private constructor() {

    companion object {

        val instance: MessageRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MessageRepository()
        }
        @JvmName("instance") fun getInstance() = instance

    }

    /**
     * Both arguments may be null and are passed to GetMessagesMessage unchanged.
     */
    fun getMessages(dynamic: Boolean?, page: Int?): Observable<Resource<GetMessagesMessage>> {
        return ServerConnector.sendMessage(GetMessagesMessage(dynamic, page))
            .map { Resource.success(it) }
    }

    /**
     * Marks the single notice given by noticeId; a null id is passed on as is.
     */
    fun readMessage(noticeId: Long?): Observable<Resource<ReadMessageMessage>> {
        return ServerConnector.sendMessage(ReadMessageMessage(noticeId))
            .map { Resource.success(it) }
    }

    /**
     * Takes no id, unlike readMessage.
     */
    fun readMessages(): Observable<Resource<ReadMessagesMessage>> {
        return ServerConnector.sendMessage(ReadMessagesMessage())
            .map { Resource.success(it) }
    }

}

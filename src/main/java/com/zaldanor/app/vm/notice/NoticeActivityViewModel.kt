/*
 * Marks messages as read through the repository and posts either the emitted result or the handled
 * error into the observable keyed by the read-messages class; the returned Disposable is the
 * caller's to keep and dispose.
 */
package com.zaldanor.app.vm.notice

import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.data.repository.MessageRepository
import com.mirivex.generatedAPI.api.message.ReadMessagesMessage
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class NoticeActivityViewModel : BaseViewModel() {

    fun readMessages(): Disposable {
        return MessageRepository.getInstance().readMessages()
            .subscribe(Consumer {
                getObservable(ReadMessagesMessage::class.java).value = it
            }, Consumer {
                getObservable(ReadMessagesMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }
}

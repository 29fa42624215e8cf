/*
 * Sends user feedback through the advice request and posts the result or the handled error under
 * the advice message's key.
 */
package com.zaldanor.app.vm.setting

import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.data.repository.UserRepository
import com.mirivex.generatedAPI.api.enums.CommitType
import com.mirivex.generatedAPI.api.user.CommitAdviceMessage
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class FeedbackViewModel : BaseViewModel() {

    /**
     * Only content is required; contact and name default to empty strings, images to null and the
     * type to Normal, which is what sets this apart from the VIP support submit.
     */
    fun submit(
        content: String, contact: String = "", name: String = "", imageUrls: List<String>? = null, type: CommitType = CommitType.Normal
    ): Disposable {
        return UserRepository.getInstance().commitAdvice(content, contact, name, type, imageUrls)
            .subscribe(Consumer {
                getObservable(CommitAdviceMessage::class.java).value = it
            }, Consumer {
                getObservable(CommitAdviceMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }
}

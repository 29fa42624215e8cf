/*
 * Sends VIP support requests through the same advice call the feedback screen uses, posting the
 * result or the handled error under the advice message's key.
 */
package com.zaldanor.app.vm.setting

import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.data.repository.UserRepository
import com.mirivex.generatedAPI.api.enums.CommitType
import com.mirivex.generatedAPI.api.user.CommitAdviceMessage
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class VipSupportViewModel : BaseViewModel() {
    /**
     * Matches the feedback submit except that the type defaults to VipSupport; a caller can still
     * pass any other type.
     */
    fun submit(
        content: String, contact: String = "", name: String = "", imageUrls: List<String>? = null, type: CommitType = CommitType.VipSupport
    ): Disposable {
        return UserRepository.getInstance().commitAdvice(content, contact, name, type, imageUrls)
            .subscribe(Consumer {
                getObservable(CommitAdviceMessage::class.java).value = it
            }, Consumer {
                getObservable(CommitAdviceMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }
}

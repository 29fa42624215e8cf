/*
 * Submits a report and posts the result or the handled error under the report message's key.
 */
package com.zaldanor.app.vm.setting

import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.base.viewmodel.BaseViewModel
import com.zaldanor.data.repository.UserRepository
import com.mirivex.generatedAPI.api.config.ReportMessage
import com.mirivex.generatedAPI.api.enums.ReportReasonType
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class ReportViewModel : BaseViewModel() {

    /**
     * Only reason and contact lack defaults, so contact must always be given. Since it follows
     * defaulted parameters, a caller that skips those passes it by name.
     */
    fun submit(
        reason: ReportReasonType,
        itemId: Long? = null,
        uid: String? = null,
        des: String? = null,
        contact: String?,
        screenShotUrl: String? = null,
        imageUrls: List<String>? = null
    ): Disposable {
        return UserRepository.getInstance().commitReport(reason, itemId, uid, des, contact, screenShotUrl, imageUrls)
            .subscribe(Consumer {
                getObservable(ReportMessage::class.java).value = it
            }, Consumer {
                getObservable(ReportMessage::class.java).value = ErrorHandler.handleError(it)
            })
    }

}

/*
 * Gates a one-time retention prompt: it may show only while the persisted "convert_retain_count"
 * is still 0 and the user was never a member, and each recorded show raises that count.
 */
package com.zaldanor.android.picturexx.payment.detain

import com.zaldanor.android.core.utils.data.PersistData
import com.zaldanor.base.viewmodel.AppViewModel

object DetainUtil {

    /**
     * 能否展示挽留
     */
    fun canShowRetain(): Boolean {
        val isVipInHistory = AppViewModel.getInstance().additionalData()?.isVipInHistory ?: false
        val convertCount = PersistData.getCompat("convert_retain_count", 0) ?: 0
        return convertCount == 0 && !isVipInHistory
    }

    /**
     * 记录挽留被展示次数
     */
    fun recordRetainShow() {
        val convertCount = PersistData.getCompat("convert_retain_count", 0)
        // A missing value counts as 0, so the first recorded show stores 1.
        PersistData.set("convert_retain_count", (convertCount ?: 0) + 1)
    }
}

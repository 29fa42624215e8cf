/*
 * Asks the user to rate the app and offers three buttons. Rate logs an event, stores the current
 * time under "key_last_rate" in PersistData and opens the market. Advice posts an
 * OpenFeedbackFragmentRequest titled with the suggestion string. Cancel logs an event. Each path
 * ends with dismiss(), so whichever button is tapped, the dialog closes.
 */
package com.zaldanor.android.picturexx.splash.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaldanor.android.core.ext.setSingleClickListener
import com.zaldanor.android.core.utils.data.PersistData
import com.zaldanor.android.picturexx.splash.R
import com.zaldanor.base.dialog.BaseCenterDialog
import com.zaldanor.base.routers.OpenFeedbackFragmentRequest
import com.zaldanor.base.utils.SystemUtil
import com.zaldanor.utils.app.ResUtils
import com.zaldanor.utils.stability.LogUtils

class RequestRatingDialog : BaseCenterDialog() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_request_rating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Logged before the super call, so the line appears even if view setup later fails.
        LogUtils.d("${this::class.java.simpleName} Opening")
        super.onViewCreated(view, savedInstanceState)

        // 设置评分请求文本内容
        this.view?.findViewById<TextView>(R.id.tv_request_content)!!.text = ResUtils.getString(
            R.string.text_score_alert_content_android,
            ResUtils.getString(R.string.app_name)
        )

        // 点击 "五星好评" 按钮
        this.view?.findViewById<View>(R.id.tv_five_stars)!!.setSingleClickListener(600L) {
            //Click Rate the app
            logEvent("RequestRatingDialog_Rate")
            // 保存评分时间
            PersistData.set("key_last_rate", System.currentTimeMillis())
            // 打开应用商店页面
            SystemUtil.startMarket(activity)
            dismiss()
        }

        // 点击 "建议反馈" 按钮
        this.view?.findViewById<View>(R.id.tv_some_advice)!!.setSingleClickListener(600L) {
            // 打开反馈界面
            OpenFeedbackFragmentRequest(
                ResUtils.getString(R.string.setting_text_suggestion)
            ).post()
            // This path logs no event and leaves the last-rate timestamp unchanged.
            dismiss()
        }

        // 点击 "不，多谢" 按钮
        this.view?.findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener {
            //Click No, thanks
            logEvent("RequestRatingDialog_NoThanks")
            // Unlike the other two buttons, this one uses a plain click listener, so rapid taps
            // are not held back by the 600 ms window.
            dismiss()
        }
    }
}

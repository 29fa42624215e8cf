/*
 * Collects a report about one item for a chosen reason, using the content, contact and image
 * inputs of the base feedback form. The reason and item id come from the fragment arguments and
 * are read before the base view is built. On submit, the images are uploaded first and the view
 * model then sends the report with the returned URLs. A successful ReportMessage result closes the
 * host activity. The form title depends on the reason.
 */
package com.zaldanor.app.view.setting

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Observer
import com.zaldanor.app.R
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.common.util.s3.AwsFileUploader
import com.zaldanor.app.vm.setting.ReportViewModel
import com.mirivex.generatedAPI.api.config.ReportMessage
import com.mirivex.generatedAPI.api.enums.ReportReasonType

class ReportFragment: BaseFeedbackFragment() {
    private lateinit var vm: ReportViewModel
    private var reason: ReportReasonType = ReportReasonType.TypeOthers
    private var itemId: Long = 0L

    override fun doCreateView(savedInstanceState: Bundle?) {
        // If there are no arguments or no reason entry, the current value TypeOthers is kept. The
        // cast throws if a different Serializable type was stored.
        reason = (arguments?.getSerializable(ARG_REASON) ?: reason) as ReportReasonType
        // Missing arguments or a missing key both give 0.
        itemId = arguments?.getLong(ARG_ITEM_ID, 0) ?: 0

        vm = getViewModel(ReportViewModel::class.java)
        // reason and itemId are assigned before super.doCreateView runs, so any use of them during
        // the base setup sees the passed values.
        vm.getObservable(ReportMessage::class.java).observe(this, Observer {

            // Only success is overridden, and it still calls the default handler before going
            // back. Other outcomes keep the DefaultResponseHandler behaviour.
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<ReportMessage>() {
                override fun success(data: ReportMessage?) {
                    super.success(data)
                    onBack()
                }
            })
        })

        super.doCreateView(savedInstanceState)
    }

    override fun onSubmit(content: String, contact: String, imageList: List<Uri>) {
        showProgress()

        // Submission waits for this callback. The view model receives only the URLs the uploader
        // returns, and the progress indicator is hidden only here.
        AwsFileUploader.upload(imageList, "report", object : AwsFileUploader.OnResultListener {
            override fun onResult(imageUrls: MutableList<String>) {
                hideProgress()
                vm.submit(reason, itemId, des = content, contact = contact, imageUrls = imageUrls)
            }
        })
    }

    override fun getTitle(): String {
        // The when covers the four listed reasons and yields a string resource id, which run then
        // resolves with getString.
        return when(reason) {
            ReportReasonType.TypeSpamImage -> R.string.report_alert_text_spam_iamge
            ReportReasonType.TypeMisidentification -> R.string.report_alert_text_misidentification
            ReportReasonType.TypeContentError -> R.string.report_alert_text_content_error
            ReportReasonType.TypeOthers -> R.string.report_alert_text_others
        }.run {
            getString(this)
        }
    }

    override fun getContentTip(): String {
        return getString(R.string.report_text_input_tip)
    }

    override fun getContactTip(): String {
        return getString(R.string.report_text_content_tip)
    }

    override fun getContentHint(): String {
        return getString(R.string.report_text_input_placehold)
    }

    override fun getContactHint(): String {
        return getString(R.string.feedback_text_input_email_number_placeholder)
    }

    /**
     * Going back finishes the whole host activity instead of popping this fragment.
     */
    override fun onBack() {
        activity?.finish()
    }

    companion object {
        const val ARG_REASON = "arg_reason"
        const val ARG_ITEM_ID = "arg_item_id"
    }
}

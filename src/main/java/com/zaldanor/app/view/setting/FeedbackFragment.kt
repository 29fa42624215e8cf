/*
 * Feedback screen built on BaseFeedbackFragment. It supplies the screen's strings and the submit
 * and back behaviour. On submit, the chosen images are first uploaded through AwsFileUploader
 * under "report". Once the uploader reports its URLs, the content, contact and URLs go to the view
 * model. When the resulting CommitAdviceMessage succeeds, the screen goes back.
 */
package com.zaldanor.app.view.setting

import android.net.Uri
import android.os.Bundle
import com.zaldanor.app.R
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.common.util.s3.AwsFileUploader
import com.zaldanor.app.vm.setting.FeedbackViewModel
import com.mirivex.generatedAPI.api.user.CommitAdviceMessage

class FeedbackFragment : BaseFeedbackFragment() {

    private lateinit var vm: FeedbackViewModel

    /**
     * The view model and its observer are set up before super.doCreateView, so vm is ready before
     * the base setup runs.
     */
    override fun doCreateView(savedInstanceState: Bundle?) {
        vm = getViewModel(FeedbackViewModel::class.java)
        vm.getObservable(CommitAdviceMessage::class.java).observe(this) { res ->
            ResponseUtil.handleResult(res, object : DefaultResponseHandler<CommitAdviceMessage?>() {
                override fun success(data: CommitAdviceMessage?) {
                    onBack()
                }
            })
        }
        // The base setup is called last, after this subclass has finished its own setup.
        super.doCreateView(savedInstanceState)
    }

    override fun onSubmit(content: String, contact: String, imageList: List<Uri>) {
        showProgress()
        AwsFileUploader.upload(imageList, "report", object : AwsFileUploader.OnResultListener {
            // Progress covers only the upload: it is hidden before vm.submit runs, so the network
            // submission itself shows no progress.
            override fun onResult(imageUrls: List<String>) {
                hideProgress()
                vm.submit(content, contact, imageUrls = imageUrls)
            }
        })
    }

    /**
     * Also used as the success action for the submission, so a successful submit leaves the screen
     * through the activity's back handling.
     */
    override fun onBack() {
        activity?.onBackPressed()
    }

    override fun getTitle(): String {
        return getString(R.string.feedback_text_title)
    }

    override fun getContentTip(): String {
        return getString(R.string.feedback_text_input_tip)
    }

    override fun getContentHint(): String {
        return getString(R.string.feedback_text_input_content_placeholder)
    }

    override fun getContactTip(): String {
        return getString(R.string.feedback_text_contact_tip)
    }

    override fun getContactHint(): String {
        return getString(R.string.feedback_text_input_email_number_placeholder)
    }
}

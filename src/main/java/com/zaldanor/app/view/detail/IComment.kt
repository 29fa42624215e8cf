/*
 * Adds comment posting to any screen that can supply a fragment manager, event logging and a
 * progress indicator. showCommentInputDialog opens the input dialog and, when it closes with a
 * comment result, reads the target user, target comment, text and image paths from the returned
 * map. Comments without images go straight to addComment. With images, the paths are uploaded
 * first, and addComment receives the resulting URLs.
 */
package com.zaldanor.app.view.detail

import com.zaldanor.app.R
import com.zaldanor.app.common.util.s3.AwsFileUploader
import com.zaldanor.app.presenter.IFragmentManager
import com.zaldanor.app.presenter.ILogEvent
import com.zaldanor.app.presenter.IProgress
import com.zaldanor.base.dialog.NPPopupDialog
import com.zaldanor.utils.ui.ToastUtils
import com.mirivex.generatedAPI.api.model.Comment

/**
 * 评论功能
 */
interface IComment : IFragmentManager, ILogEvent, IProgress {
    fun showCommentInputDialog(itemId: Long?, toComment: Comment? = null) {
        logEvent("CommentInputDialog")
        CommentInputDialog
                .newInstance(toComment, NPPopupDialog.PopupDismissListener { result, data ->

                    if (result == CommentInputDialog.RESULT_COMMENT) {
                        logEvent("CommentInputDialog_Comment")

                        @Suppress("UNCHECKED_CAST")
                        val imageList = data["images"] as? List<String>


                        // 检查图片是否需要上传
                        if (imageList == null || imageList.isEmpty()) {
                            // Map values of the wrong type become null through the safe casts
                            // instead of throwing.
                            addComment(data["toUserId"] as? Long, itemId, data["toCommentId"] as? Long, null, data["text"] as? String)
                        } else {

                            // 显示加载圈
                            showProgress()
                            AwsFileUploader.upload(
                                    imageList,
                                    "comment",
                                    object : AwsFileUploader.OnResultListener {
                                        override fun onResult(imageUrls: List<String>) {
                                            // The spinner is hidden before checking the outcome,
                                            // so it comes down on both success and failure.
                                            hideProgress()
                                            // Fewer URLs than paths means not every image came
                                            // back uploaded; the comment is then not posted and
                                            // only a toast is shown.
                                            if (imageUrls.size < imageList.size) {
                                                ToastUtils.showShort(R.string.text_upload_failed)
                                            } else {
                                                addComment(
                                                        data["toUserId"] as? Long, itemId,
                                                        data["toCommentId"] as? Long,
                                                        imageUrls.toMutableList(),
                                                        data["text"] as? String)
                                            }
                                        }
                                    })
                        }


                    } else {
                        logEvent("CommentInputDialog_Close")
                    }
                })
                .show(getSupportFragmentManager(), "comment_input_dialog")
    }

    /**
     * 添加评论
     */
    fun addComment(userId: Long?, itemId: Long?, commentId: Long?, imageList: MutableList<String>?, message: String?)
}

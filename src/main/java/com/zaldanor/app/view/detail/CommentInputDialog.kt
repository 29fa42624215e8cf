/*
 * Collects a comment or a reply in a bottom sheet and hands it back through the dismiss listener.
 * newInstance stores the optional target comment in the arguments and the listener on the
 * instance. onViewCreated reads the target back to set the reply hint. The picker and the
 * thumbnail strip share imageList, which the send button turns into uri strings. The window is
 * sized in onStart because the dialog's window exists by then.
 */
package com.zaldanor.app.view.detail

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.zaldanor.app.R
import com.zaldanor.app.common.util.ImagePickerUtil
import com.zaldanor.app.databinding.DialogCommentInputBinding
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.base.dialog.NPPopupDialog
import com.zaldanor.utils.ui.ViewUtils
import com.mirivex.generatedAPI.api.model.Comment

/**
 * The comment box: a text and up to MAX_IMAGE_COUNT pictures, as a reply when a comment is given.
 * Send closes it with RESULT_COMMENT and the map {text, images (uri strings), toUserId,
 * toCommentId}; any other way out closes it with result 0.
 */
class CommentInputDialog : NPPopupDialog() {

    private lateinit var binding: DialogCommentInputBinding
    /**
     * Picked pictures in pick order. The picker adds to this list and a thumbnail tap removes from
     * it; both then redraw through showImages.
     */
    private val imageList = mutableListOf<Uri>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_comment_input, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument gives null, and so does one that is not a Comment. Null means a plain
        // comment: the default hint stays, and both reply ids in the result are null.
        val toComment = arguments?.getSerializable(ARG_TO_COMMENT) as? Comment
        toComment?.user?.nickname?.let {
            binding.etComment.hint = getString(R.string.comment_text_reply_hint, it)
        }
        binding.etComment.requestFocus()
        // The live list and the cap go to the picker, and its callback redraws the strip from that
        // same list.
        binding.tvPhoto.setSingleClickListener(600L) { ImagePickerUtil.selectImages(this, imageList, MAX_IMAGE_COUNT) { showImages() } }
        binding.tvSend.setSingleClickListener(600L) {
            // Trimming comes first, so whitespace alone counts as empty. Pictures alone still
            // send, with an empty text string.
            val text = binding.etComment.text.toString().trim()
            // An empty comment has nothing to send, so the box stays open.
            if (text.isEmpty() && imageList.isEmpty()) {
                return@setSingleClickListener
            }
            dismiss(RESULT_COMMENT, mapOf(
                "text" to text,
                "images" to imageList.map { it.toString() },
                "toUserId" to toComment?.user?.userId,
                "toCommentId" to toComment?.commentId
            ))
        }
    }

    override fun onStart() {
        super.onStart()
        // A full-width bar at the bottom, with the keyboard up.
        dialog?.window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    /** One thumbnail a picture; tapping one takes it out again. */
    private fun showImages() {
        binding.llImages.removeAllViews()
        // The strip is cleared first, so repeated calls never stack thumbnails. Each thumbnail is
        // a 64 dp square with 4 dp after it.
        val size = ViewUtils.dp2px(64f)
        imageList.toList().forEach { uri ->
            val imageView = ImageView(context)
            imageView.layoutParams = LinearLayout.LayoutParams(size, size).apply { marginEnd = ViewUtils.dp2px(4f) }
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(imageView).load(uri).into(imageView)
            imageView.setOnClickListener {
                // Removal goes by value. If the same uri was picked twice, one tap removes only
                // its first occurrence, and the redraw leaves the other.
                imageList.remove(uri)
                showImages()
            }
            binding.llImages.addView(imageView)
        }
    }

    companion object {
        const val RESULT_COMMENT = 11
        private const val ARG_TO_COMMENT = "arg_to_comment"
        private const val MAX_IMAGE_COUNT = 3

        /**
         * The target comment is carried in the arguments bundle and read back with
         * getSerializable. Null makes a plain comment. The listener is set as a field on the
         * instance, not put in the bundle.
         */
        fun newInstance(toComment: Comment?, listener: PopupDismissListener): CommentInputDialog {
            return CommentInputDialog().apply {
                arguments = bundleOf(ARG_TO_COMMENT to toComment)
                popupDismissListener = listener
            }
        }
    }
}

/*
 * Shows a bottom dialog with like and dislike buttons that report the user's verdict on the item
 * described by jsFeedbackParam. A tap on either button first tells likeListener, then selects that
 * button and clears the other, then serializes a FeedBackData with Gson and hands it to
 * vm.feedback while a loading overlay is visible. Listeners are wired in onViewCreated, after the
 * layout exists, so every view!! lookup has a view to search.
 */
package com.zaldanor.android.picturexx.recognize.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zaldanor.android.cmsui.model.JsFeedbackParam
import com.zaldanor.android.core.ext.setSingleClickListener
import com.zaldanor.android.picturexx.recognize.R
import com.zaldanor.android.picturexx.recognize.vm.CmsFeedBackViewModel
import com.zaldanor.android.picturexx.recognize.vm.FeedBackData
import com.zaldanor.base.dialog.BaseBottomDialog
import com.google.gson.Gson

class CmsFeedBackDialog(private val jsFeedbackParam: JsFeedbackParam) : BaseBottomDialog() {

    var likeListener : LikeOrDisLikeClickListener? = null
    /**
     * One view model per dialog instance, created with the dialog rather than obtained from a
     * provider.
     */
    val vm = CmsFeedBackViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_cms_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
    }

    private fun sendData2Server(value: String) {
        // Without a uid nothing is sent and the loader never appears, although the listener call
        // and button selection have already happened in the click handler.
        val uid = jsFeedbackParam.uid ?: return
        view!!.findViewById<FrameLayout>(R.id.pb_loading).visibility = View.VISIBLE
        val feedBackData = FeedBackData(jsFeedbackParam.layoutName,
            null,
            "0",
            uid,
            value)
        // The whole FeedBackData becomes one JSON string, which is passed to the view model as a
        // single parameter.
        val encodeParams = Gson().toJson(feedBackData)
        // The first callback hides the loader and dismisses. The second only hides the loader and
        // leaves the dialog open for another tap. A dialog closed meanwhile has no view left to hide.
        vm.feedback("3", encodeParams, {
            view?.findViewById<FrameLayout>(R.id.pb_loading)?.visibility = View.GONE
            dismiss()
        }) {
            view?.findViewById<FrameLayout>(R.id.pb_loading)?.visibility = View.GONE
        }
    }

    /**
     * Any value other than LIKE or DISLIKE clears both buttons, so the two are never selected
     * together.
     */
    private fun setLikeStatus(like : String){
        if(like == CmsFeedBackViewModel.LIKE) {
            view!!.findViewById<LinearLayout>(R.id.ll_like).isSelected = true
            view!!.findViewById<LinearLayout>(R.id.ll_dislike).isSelected = false
        }else if(like == CmsFeedBackViewModel.DISLIKE){
            view!!.findViewById<LinearLayout>(R.id.ll_like).isSelected = false
            view!!.findViewById<LinearLayout>(R.id.ll_dislike).isSelected = true
        }else{
            view!!.findViewById<LinearLayout>(R.id.ll_like).isSelected = false
            view!!.findViewById<LinearLayout>(R.id.ll_dislike).isSelected = false
        }
    }

    private fun setListener() {
        // Order per tap is notify, then update the visuals, then send, so likeListener hears the
        // choice even when sendData2Server returns early for a missing uid.
        view!!.findViewById<View>(R.id.ll_like).setSingleClickListener {
            likeListener?.click(CmsFeedBackViewModel.LIKE)
            setLikeStatus(CmsFeedBackViewModel.LIKE)
            sendData2Server(CmsFeedBackViewModel.LIKE)
        }
        view!!.findViewById<View>(R.id.ll_dislike).setSingleClickListener {
            likeListener?.click(CmsFeedBackViewModel.DISLIKE)
            setLikeStatus(CmsFeedBackViewModel.DISLIKE)
            sendData2Server(CmsFeedBackViewModel.DISLIKE)
        }
        view!!.findViewById<View>(R.id.ll_report).setSingleClickListener {
        }
    }

    interface LikeOrDisLikeClickListener {
        fun click(value : String)
    }
}

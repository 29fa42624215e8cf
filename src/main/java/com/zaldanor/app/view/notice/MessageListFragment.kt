/*
 * Shows a paged list of notice messages, with the base fragment doing the paging while this class
 * supplies only the view model and the row adapter. The view model is fetched as a shared one, by
 * a class stored in the fragment's arguments. convert binds each row in full. A PAYLOAD_READIED
 * payload redraws only the read-state background, so marking a message read does not rebind its
 * images and text.
 */
package com.zaldanor.app.view.notice

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.app.common.util.DateUtils
import com.zaldanor.app.vm.PageableViewModel
import com.mirivex.generatedAPI.api.enums.NoticeType
import com.mirivex.generatedAPI.api.message.GetMessagesMessage
import com.mirivex.generatedAPI.api.model.Message

class MessageListFragment() : PageableListFragment<GetMessagesMessage, Message>() {

    // The list's view model is the activity's of the given class, named in the arguments, so a page
    // the system recreates finds it again.
    constructor(vm: PageableViewModel<GetMessagesMessage, Message>) : this() {
        // Only the class is stored, never the instance, and getViewModel looks it up again by that
        // class. A fragment built with the no-argument constructor has no arguments, so
        // requireArguments would throw.
        arguments = Bundle().apply { putSerializable("arg_view_model", vm.javaClass) }
    }

    private val adapter = Adapter()
    @Suppress("UNCHECKED_CAST")
    override fun getViewModel(): PageableViewModel<GetMessagesMessage, Message> = getSharedViewModel(
        requireArguments().getSerializable("arg_view_model") as Class<PageableViewModel<GetMessagesMessage, Message>>)

    override fun getAdapter(): BaseQuickAdapter<Message, out BaseViewHolder> = adapter

    private inner class Adapter :
        BaseQuickAdapter<Message, BaseViewHolder>(R.layout.list_item_notice) {

        override fun convert(holder: BaseViewHolder, item: Message) {
            val view = holder.itemView

            // Unread rows get a blue tint and read rows no background. Both branches assign a
            // value, since holders are reused and a stale tint would otherwise carry over.
            view.findViewById<LinearLayout>(R.id.rl_root).background =
                if (item.isRead) null else ColorDrawable(ContextCompat.getColor(view.context, R.color.BLUE_8))

            // Each branch sets the visibility explicitly, so a reused row never keeps the image or
            // text of an earlier message.
            if (item.thumbnail.isNullOrEmpty()) {
                view.findViewById<ImageView>(R.id.iv_message).visibility = View.GONE
            } else {
                view.findViewById<ImageView>(R.id.iv_message).visibility = View.VISIBLE
                Glide.with(view.context)
                    .load(item.thumbnail)
                    .into(view.findViewById<ImageView>(R.id.iv_message))
            }

            if (item.content.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.tv_detail).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.tv_detail).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_detail).setText(item.content)
            }

            view.findViewById<TextView>(R.id.tv_date).text =
                DateUtils.getDateAgoString(item.createTime)

            // Comment notices show the sender's nickname, or a fixed string when it is missing,
            // together with a round avatar that falls back to a default portrait. Every other type
            // shows the message's own title, if it has one.
            when (item.type) {
                NoticeType.COMMENT -> {
                    val nickName = item.fromUser?.nickname
                    val headImg = item.fromUser?.headImgUrl
                    view.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_title).setText(
                        if (nickName.isNullOrEmpty()) {
                            getString(R.string.notification_text_null_user_nickname)
                        } else {
                            nickName
                        }
                    )
                    view.findViewById<ImageView>(R.id.iv).visibility = View.VISIBLE
                    Glide.with(view.context)
                        .load(headImg)
                        .centerCrop()
                        .circleCrop()
                        .placeholder(R.drawable.default_portrait)
                        .into(view.findViewById<ImageView>(R.id.iv))
                }
                else -> {
                    if (item.title.isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                    } else {
                        view.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_title).setText(item.title)
                    }
                }
            }
        }

        override fun convertPayloads(holder: BaseViewHolder, item: Message, payloads: MutableList<Any>) {
            // Only the first payload is inspected, and any other payload goes back to the base
            // class.
            val payload = payloads[0]
            if(payload == PAYLOAD_READIED) {
                val view = holder.itemView
                // Redraws only the read-state tint, leaving the rest of the row as it was.
                view.background = if (item.isRead) null else ColorDrawable(ContextCompat.getColor(view.context, R.color.BLUE_8))
            } else {
                super.convertPayloads(holder, item, payloads)
            }
        }
    }

    companion object {
        const val PAYLOAD_READIED = "payload_readied"
    }
}

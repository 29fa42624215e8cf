/*
 * Runs a feedback-style form whose texts and sending a subclass provides. doCreateView fills the
 * toolbar and labels from the abstract getters. It then wires a horizontal picture strip, whose
 * adapter setUpImageData rebuilds from imageList after every change. The send button checks the
 * text and hands a copy of the pictures to onSubmit.
 */
package com.zaldanor.app.view.setting

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.app.common.util.ImagePickerUtil
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.databinding.FragmentFeedbackBinding
import com.zaldanor.app.entity.BaseMultiEntity
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.utils.ui.ToastUtils

/**
 * The form shared by feedback and report: a text, a contact and up to MAX_IMAGE_COUNT pictures.
 * Subclasses give the texts and send what onSubmit hands them.
 */
abstract class BaseFeedbackFragment : BaseFragment<FragmentFeedbackBinding>() {

    private val adapter = Adapter()
    /**
     * Picked pictures in display order. The strip's positions index straight into this list.
     */
    private val imageList = mutableListOf<Uri>()

    /**
     * Receives the trimmed content, which is never empty, the trimmed contact, which may be empty,
     * and a copy of the picture list.
     */
    abstract fun onSubmit(content: String, contact: String, imageList: List<Uri>)

    abstract fun onBack()

    abstract fun getTitle(): String

    abstract fun getContentTip(): String

    abstract fun getContentHint(): String

    abstract fun getContactTip(): String

    abstract fun getContactHint(): String

    override fun getLayoutResId(): Int = R.layout.fragment_feedback

    override fun doCreateView(savedInstanceState: Bundle?) {
        binding.naviBar.toolbar.title = getTitle()
        binding.naviBar.toolbar.setNavigationIcon(R.drawable.arrow_back_24)
        binding.naviBar.toolbar.setNavigationOnClickListener { onBack() }
        binding.tvContentTip.text = getContentTip()
        binding.etContent.hint = getContentHint()
        binding.tvContactTip.text = getContactTip()
        binding.etContact.hint = getContactHint()

        binding.rvImage.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.rvImage.adapter = adapter
        setUpImageData()
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                // The picker receives the live list and the cap of 6, and its callback rebuilds
                // the strip.
                R.id.fl_add -> ImagePickerUtil.selectImages(this, imageList, MAX_IMAGE_COUNT) { setUpImageData() }
                // Pictures come first and the add tile last, so the position is the list index.
                R.id.iv_close -> {
                    imageList.removeAt(position)
                    setUpImageData()
                }
            }
        }

        binding.tvSend.setSingleClickListener(600L) {
            val content = binding.etContent.text.toString().trim()
            // Only the text is required; the contact and the pictures may stay empty.
            if (content.isEmpty()) {
                ToastUtils.showShort(R.string.feedback_text_fill_content)
                return@setSingleClickListener
            }
            onSubmit(content, binding.etContact.text.toString().trim(), imageList.toList())
        }
    }

    private fun setUpImageData() {
        val data = imageList.map { BaseMultiEntity(TYPE_IMAGE, it) }.toMutableList()
        // The add tile shows only while fewer than 6 pictures are picked. With 5 pictures the
        // strip has 6 items; with 6 it has the 6 pictures and no tile.
        if (imageList.size < MAX_IMAGE_COUNT) data.add(BaseMultiEntity(TYPE_ADD))
        adapter.setNewData(data)
    }

    private class Adapter : BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder>(emptyList()) {
        init {
            // Item type 0 draws a picture with a close button; type 1 draws the add tile.
            addItemType(TYPE_IMAGE, R.layout.list_item_vip_support_image)
            addItemType(TYPE_ADD, R.layout.list_item_vip_support_add_image)
        }

        override fun convert(helper: BaseViewHolder, item: BaseMultiEntity) {
            if (item.itemType == TYPE_IMAGE) {
                Glide.with(helper.itemView).load(item.item).into(helper.getView<ImageView>(R.id.iv))
                // Registers iv_close as a child click, which reaches the fragment's item-child
                // listener with this item's position.
                helper.addOnClickListener(R.id.iv_close)
            } else {
                helper.addOnClickListener(R.id.fl_add)
            }
        }
    }

    companion object {
        private const val TYPE_IMAGE = 0
        private const val TYPE_ADD = 1
        private const val MAX_IMAGE_COUNT = 6
    }
}

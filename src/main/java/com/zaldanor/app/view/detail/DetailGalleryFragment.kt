package com.zaldanor.app.view.detail

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.app.view.gallery.ListFragment
import com.zaldanor.app.vm.ListViewModel
import com.mirivex.generatedAPI.api.model.FlowerImage

/**
 * The list view model comes in through the constructor, so this fragment shares its list with
 * whoever created it: the activity's view model of that class, named in the arguments, so a
 * fragment the system recreates finds it again.
 */
class DetailGalleryFragment() : ListFragment<FlowerImage>() {

    constructor(vm: ListViewModel<FlowerImage>) : this() {
        arguments = Bundle().apply { putSerializable("arg_view_model", vm.javaClass) }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getViewModel(): ListViewModel<FlowerImage> {
        return getSharedViewModel(requireArguments().getSerializable("arg_view_model") as Class<ListViewModel<FlowerImage>>)
    }

    /**
     * One adapter per fragment, returned on every call so the base class always binds the same
     * instance.
     */
    private val adapter: Adapter = Adapter();
    override fun getAdapter(): BaseQuickAdapter<FlowerImage, out BaseViewHolder> {
        return adapter
    }

    private class Adapter : BaseQuickAdapter<FlowerImage, BaseViewHolder>(R.layout.list_item_detail_gallery) {
        /**
         * The target returned by into() is not kept.
         */
        @SuppressLint("CheckResult")
        override fun convert(helper: BaseViewHolder, item: FlowerImage) {
            val view = helper.itemView

            // The placeholder shows while the thumbnail loads and stays if the load fails.
            Glide.with(view.context)
                    .load(item.thumbnailUrl)
                    .centerCrop()
                    .placeholder(R.drawable.pic_no_picture)
                    .into(view.findViewById<ImageView>(R.id.iv))

            // Taps on the image go to the adapter's child click listener, not the item click
            // listener.
            helper.addOnClickListener(com.zaldanor.picturefish.R.id.iv)
        }
    }
}

/*
 * Shows a list of FlowerImage items as a swipeable pager, with one image per page, a page counter
 * and an attribution line. The BaseListFragment hooks return the recycler view, the shared
 * ItemPagerViewModel, the adapter and the layout from this class. When a page is selected, the
 * counter and the attribution line are rebuilt for that item, and getCopyrightSsb adds links that
 * open WebviewFragment. Each page loads its image with Glide and shows a progress view while
 * loading. Tapping the image leaves the pager, and a long press saves the image.
 */
package com.zaldanor.app.view.core

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.app.databinding.FragmentImagePagerBinding
import com.zaldanor.app.view.gallery.BaseListFragment
import com.zaldanor.app.vm.ListViewModel
import com.zaldanor.app.vm.detail.ItemPagerViewModel
import com.zaldanor.app.widget.ImageViewer
import com.zaldanor.app.widget.PageableRecyclerView
import com.zaldanor.base.fragment.FragmentHelper
import com.zaldanor.base.fragment.WebviewFragment
import com.mirivex.generatedAPI.api.model.CopyrightInfo
import com.mirivex.generatedAPI.api.model.FlowerImage

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_item_pager.*
import kotlinx.android.synthetic.main.pager_item_image_viewer.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ItemPagerFragment : BaseListFragment<FlowerImage, FragmentImagePagerBinding>() {
    /**
     * Assigned in doCreateView; reading it before then throws
     * UninitializedPropertyAccessException, so getViewModel must not be reached earlier.
     */
    private lateinit var vm:ItemPagerViewModel
    /**
     * One adapter per fragment. The page listener reads its data list to count pages and find the
     * selected item.
     */
    private val adapter = Adapter()

    override fun getRecyclerView(): RecyclerView {
        return rv
    }

    override fun getViewModel(): ListViewModel<FlowerImage> {
        return vm
    }

    override fun getAdapter(): BaseQuickAdapter<FlowerImage, out BaseViewHolder> {
        return adapter
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_item_pager
    }

    /**
     * vm is set and listeners are attached before super.doCreateView, so the base class sees an
     * initialized getViewModel when it runs.
     */
    override fun doCreateView(savedInstanceState: Bundle?) {
        vm = getSharedViewModel(ItemPagerViewModel::class.java)
        initView()
        initListener()
        super.doCreateView(savedInstanceState)
    }

    private fun initView() {
        // The pager opens at the picture the caller tapped.
        rv.scrollToPosition(arguments?.getInt("arg_position") ?: 0)
    }

    private fun initListener() {
        // Only views registered through helper.addOnClickListener in convert reach this listener,
        // and a tap on the image acts as back.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == com.zaldanor.picturefish.R.id.iv){
                activity?.onBackPressed()
            }
        }
        rv.setOnPageSelectedListener(object : PageableRecyclerView.OnPageSelectedListener{
            // Called per selected page; every view it sets is recomputed here, so nothing from the
            // previous page stays shown.
            override fun onPageSelected(position: Int) {
                val data = adapter.data
                with(ll_counts){
                    // With zero or one item the counter is hidden and its texts are left
                    // unchanged.
                    visibility = if (data.size > 1) View.VISIBLE else View.GONE
                }
                if (data.size > 1) {
                    with(tv_current_index) {
                        // Position is zero-based, so page 2 of 5 items shows "3" and "/5".
                        text = (position + 1).toString()
                    }
                    with(tv_total_count) {
                        text = "/"+ adapter.data.size
                    }
                }

                val copyrightInfo = data[position].getCopyrightInfo()
                with(tv_copyright){
                    visibility = if (copyrightInfo != null) View.VISIBLE else View.GONE
                }
                if (copyrightInfo != null) {
                    val ssb = getCopyrightSsb(copyrightInfo)
                    // An empty builder comes back when nothing printable was found, for example
                    // only certUrl set, or detailUrl set while vm.latin is empty.
                    if (!TextUtils.isEmpty(ssb)) {
                        tv_copyright.visibility = View.VISIBLE
                        tv_copyright.text = ssb
                        // Without LinkMovementMethod the ClickableSpans would render but never
                        // receive clicks.
                        tv_copyright.movementMethod = LinkMovementMethod.getInstance()
                    } else {
                        tv_copyright.visibility = View.GONE
                    }
                }
            }

        })
    }

    // Builds the attribution line: latin name, author and license, each linking to its page when a URL is known.
    private fun getCopyrightSsb(copyrightInfo: CopyrightInfo): SpannableStringBuilder {
        val detailUrl = copyrightInfo.getDetailUrl()
        val signature = copyrightInfo.getSignature()
        val authorUrl = copyrightInfo.getAuthorUrl()
        val license = copyrightInfo.getLicense()
        val certUrl = copyrightInfo.getCertUrl()
        val ssb = SpannableStringBuilder()
        // certUrl is not checked here, because a license URL alone has no text to attach to.
        if (TextUtils.isEmpty(detailUrl) && TextUtils.isEmpty(signature)
                && TextUtils.isEmpty(authorUrl) && TextUtils.isEmpty(license)) {
            return ssb
        }
        // Both are needed: the latin name is the visible text and detailUrl is its link target.
        // The builder is still empty here, so the span runs from 0 to the name's length.
        val needMore = !TextUtils.isEmpty(detailUrl) && !TextUtils.isEmpty(vm.latin)
        if (needMore) {
            ssb.append(vm.latin)
            ssb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    FragmentHelper.Builder(WebviewFragment::class.java)
                            .put("__extra_key_url", detailUrl)
                            .put("__extra_key_title", vm.latin)
                            .launch(activity)
                }
            }, 0, vm.latin.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.append(" ")
        }
        // Either a signature or an author URL is enough. Without a signature, the generic
        // copy_right_text_author string stands in as the clickable text.
        val needAppendAuthor = (!TextUtils.isEmpty(signature) || !TextUtils.isEmpty(authorUrl))
        if (needAppendAuthor) {
            ssb.append(getString(R.string.text_by))
            ssb.append(" ")
            // Recorded after the text_by prefix and the space, so only the author text becomes the
            // link.
            val start = ssb.length
            val author = if (TextUtils.isEmpty(signature)) getString(R.string.copy_right_text_author) else signature
            ssb.append(author)
            if (!TextUtils.isEmpty(authorUrl)) {
                ssb.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        FragmentHelper.Builder(WebviewFragment::class.java)
                                .put("__extra_key_url", authorUrl)
                                .put("__extra_key_title", author)
                                .launch(activity)
                    }
                }, start, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        val hasLicense = !TextUtils.isEmpty(license)
        if (hasLicense) {
            // The comma goes in only when an author part precedes the license.
            if (needAppendAuthor) {
                ssb.append(", ")
            }
            // The license sits wherever the format string places it, so its span start is found by
            // searching the finished text.
            ssb.append(getString(R.string.copy_right_text_used_under, license))
            val index = ssb.toString().indexOf(license!!)
            // The span is added only when the license is found and certUrl is non-empty; otherwise
            // the license shows as plain text.
            if (index >= 0) {
                val end = index + license.length
                if (!TextUtils.isEmpty(certUrl)) {
                    ssb.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            FragmentHelper.Builder(WebviewFragment::class.java)
                                    .put("__extra_key_url", certUrl)
                                    .put("__extra_key_title", license)
                                    .launch(activity)
                        }
                    }, index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        // The suffix is added whenever any part was written, so an otherwise empty builder stays
        // empty and the caller hides it.
        if (needMore || needAppendAuthor || hasLicense) {
            ssb.append("/")
            ssb.append(getString(R.string.copy_right_text_crop_from_original))
        }
        return ssb
    }

    inner class Adapter : BaseQuickAdapter<FlowerImage, BaseViewHolder>(R.layout.pager_item_image_viewer) {
        override fun convert(helper: BaseViewHolder, item: FlowerImage) {
            val itemView = helper.itemView
            // The progress view is shown when loading starts and hidden when the drawable is
            // ready; setResource puts the drawable into iv.
            Glide.with(itemView.context).load(item.imageUrl).into(object : ImageViewTarget<Drawable>(itemView.iv) {
                override fun setResource(resource: Drawable?) {
                    itemView.iv.setImageDrawable(resource)
                }

                override fun onLoadStarted(placeholder: Drawable?) {
                    itemView.pb.visibility = View.VISIBLE
                    super.onLoadStarted(placeholder)
                }

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    itemView.pb.visibility = View.GONE
                    super.onResourceReady(resource, transition)
                }
            })
            // A recycled view drops the listener of its earlier bind, so a long press saves once.
            itemView.iv.clearListeners()
            itemView.iv.addListener(object : ImageViewer.ImageViewerListener {
                // Long press saves the shown image to the album.
                override fun onLongPressed() {
                    // Saving runs on the IO dispatcher. The bitmap is read from iv's drawable at
                    // save time, so it is whatever the page shows at that moment.
                    GlobalScope.launch(Dispatchers.IO) {
                        saveImageAndShowResult { (itemView.iv.drawable as BitmapDrawable).bitmap }
                    }
                }
            })
            // Registers iv so that taps reach the fragment's item-child click listener.
            helper.addOnClickListener(com.zaldanor.picturefish.R.id.iv)
        }
    }
}

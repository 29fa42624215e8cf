/*
 * Binds each ResultItem into one of three row layouts, chosen by its itemType. Type 0 rows show an
 * optional title header and pass flowerNameInfo to an InfoSummaryView. They also rebuild a row of
 * rounded thumbnails, each loaded by Glide, and register the card for child-click callbacks. Type
 * 1 rows only register their two action cards for clicks. Type 2 rows inflate their layout and
 * bind nothing.
 */
package com.zaldanor.app.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.app.entity.ResultItem
import com.zaldanor.app.widget.InfoSummaryView
import com.zaldanor.utils.ui.ViewUtils

class ResultItemAdapter(data: MutableList<ResultItem>?) : BaseMultiItemQuickAdapter<ResultItem, BaseViewHolder>(data) {
    init {
        // The itemType numbers registered here must match the branches in convert; a type with no
        // branch still inflates its layout but gets no binding.
        addItemType(0, R.layout.item_scan_result)
        addItemType(1, R.layout.item_scan_result_no_match)
        addItemType(2, R.layout.list_item_attention)
    }

    override fun convert(helper: BaseViewHolder, item: ResultItem) {
        when(item.itemType) {
            0 -> {
                // A title of 0 means the row has no header, so the header is hidden and no text is
                // set.
                helper.setVisible(R.id.ll_top_container, item.title != 0)
                if (item.title != 0) {
                    helper.setText(com.zaldanor.data.R.id.tv_title, item.title)
                }

                val summaryView: InfoSummaryView = helper.getView(com.zaldanor.picturefish.R.id.info_summary_view)
                val infoData = item.flowerNameInfo
                summaryView.updateUI(infoData)

                // These are pixel values computed on every bind. Each thumbnail is a 96dp square
                // with 4dp on each side, so three thumbnails take 312dp of width.
                val size = ViewUtils.dp2px(96f)
                val margin = ViewUtils.dp2px(4f)
                val radius = ViewUtils.dp2px(8f)

                val container = helper.getView<LinearLayout>(R.id.ll_image_container)
                // The card may be recycled, so its earlier thumbnails go first.
                container.removeAllViews()
                // Show at most three thumbnails
                for ((index, image) in infoData.flowerImages.withIndex()) {
                    // Indexes 0, 1 and 2 pass; index 3 breaks the loop, so later images are never
                    // loaded.
                    if (index > 2) {
                        break
                    }

                    val imageView = ImageView(mContext)
                    val layoutParams = LinearLayout.LayoutParams(size, size)
                    layoutParams.marginStart = margin
                    layoutParams.marginEnd = margin
                    imageView.layoutParams = layoutParams
                    imageView.setBackgroundColor(0xFF00)
                    container.addView(imageView)

                    // Because the request is tied to the image view, Glide cancels it with that
                    // view. The bitmap is decoded at the square size, and it is center-cropped
                    // before the corners are rounded so the rounding fits the visible square.
                    Glide.with(imageView)
                            .asBitmap()
                            .load(image.thumbnailUrl)
                            .override(size, size)
                            .transform(CenterCrop(), RoundedCorners(radius))
                            .placeholder(R.drawable.pic_no_picture)
                            .into(imageView)
                }

                // Taps on the card reach the adapter's child-click listener, not its item-click
                // listener.
                helper.addOnClickListener(R.id.card_view)
            }

            1 -> {
                helper.addOnClickListener(R.id.cv_ask_for_help)
                    .addOnClickListener(R.id.cv_suggest_name)
            }
        }
    }
}

/*
 * Binds a mixed list of plant-info rows (vote results, comments, descriptions, science tables,
 * warnings and image grids) to their views. The init block ties each type constant to a layout,
 * and convert casts the entity's item to the model that type needs before filling the row. Taps on
 * source icons and on images go to the optional listener; vote, comment and avatar taps go through
 * the base adapter's child click and long-click listeners. Holders are reused, so rows that build
 * child views at runtime clear the old ones first. Pixel sizes are computed once, when the adapter
 * is created.
 */
package com.zaldanor.app.adapter

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.app.entity.BaseMultiEntity
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.widget.AppFlowLayout
import com.zaldanor.utils.app.ResUtils
import com.zaldanor.utils.ui.ViewUtils
import com.mirivex.generatedAPI.api.model.Comment
import com.mirivex.generatedAPI.api.model.Field
import com.mirivex.generatedAPI.api.model.FlowerDescription
import com.mirivex.generatedAPI.api.model.FlowerImage
import com.mirivex.generatedAPI.api.model.ItemSuggestion

/**
 * Each entity's itemType must be one of the TYPE_ constants, and its item must hold the model that
 * type expects. A mismatched or null item makes the cast in convert fail.
 */
class InfoItemAdapter(data: List<BaseMultiEntity>?) : BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder>(data) {

    companion object {
        const val SECTION_DETAIL = 0
        const val SECTION_GALLERY = 1

        /**
         * These values are the view types registered in init and matched in convert, so each one
         * must stay unique.
         */
        const val TYPE_VOTE_TITLE = 0
        const val TYPE_VOTE_ITEM = 1
        const val TYPE_COMMENT_TITLE = 2
        const val TYPE_COMMENT_ITEM = 3
        const val TYPE_COMMENT_EMPTY = 4
        const val TYPE_ITEM_DESCRIPTION = 5
        const val TYPE_SCIENTIFIC_ITEM = 6
        const val TYPE_ATTENTION = 7
        const val TYPE_HARM_INFO = 8
        const val TYPE_FLOWER_IMAGE = 9
        const val TYPE_GALLERY = 10
    }

    /**
     * Several types share a layout. Both titles use item_section_title, and description, attention
     * and harm rows use item_description, so convert fills each shared layout in its own way.
     */
    init {
        addItemType(TYPE_VOTE_TITLE, R.layout.item_section_title)
        addItemType(TYPE_VOTE_ITEM, R.layout.item_suggestion)
        addItemType(TYPE_COMMENT_TITLE, R.layout.item_section_title)
        addItemType(TYPE_COMMENT_ITEM, R.layout.item_comment)
        addItemType(TYPE_COMMENT_EMPTY, R.layout.item_comment_empty)
        addItemType(TYPE_ITEM_DESCRIPTION, R.layout.item_description)
        addItemType(TYPE_SCIENTIFIC_ITEM, R.layout.item_scientific_section)
        addItemType(TYPE_ATTENTION, R.layout.item_description)
        addItemType(TYPE_HARM_INFO, R.layout.item_description)
        addItemType(TYPE_FLOWER_IMAGE, R.layout.item_flower_image)
        addItemType(TYPE_GALLERY, R.layout.item_gallery)
    }

    /**
     * Comment thumbnails are a fixed 80×57 dp with a 5 dp gap after each, converted to pixels
     * once.
     */
    private val COMMENT_IMAGE_WIDTH = ViewUtils.dp2px(80f)
    private val COMMENT_IMAGE_HEIGHT = ViewUtils.dp2px(57f)
    private val COMMENT_IMAGE_MARGIN = ViewUtils.dp2px(5f)

    /**
     * A full-row image is the screen width minus 36 dp. On a 1080 px screen at density 3 that is
     * 1080 − 108 = 972 px, so a half-row image is (972 − 30) / 2 = 471 px.
     */
    private val FLOWER_IMAGE_WIDTH_1 = ViewUtils.getScreenWidth() - ViewUtils.dp2px(36f)
    private val FLOWER_IMAGE_HEIGHT_1 = ViewUtils.dp2px(160f)

    private val FLOWER_IMAGE_WIDTH_2 = (FLOWER_IMAGE_WIDTH_1 - ViewUtils.dp2px(10f)) / 2
    private val FLOWER_IMAGE_HEIGHT_2 = ViewUtils.dp2px(130f)

    private val FLOWER_IMAGE_CORNER_RADIUS = ViewUtils.dp2px(6f)

    /**
     * This may be null. Every call site uses a safe call, so taps are then ignored.
     */
    var listener: OnInfoChildItemClickListener? = null
    /**
     * This runs on each bind. It sets every view the row type uses, because the holder may still
     * show data from an earlier item.
     */
    override fun convert(helper: BaseViewHolder, item: BaseMultiEntity) {
        when (item.itemType) {
            TYPE_VOTE_TITLE -> helper.setText(R.id.tv_title, R.string.item_unknow_text_vote_for_the_results)
            // The item is the comment count. Counts above 1 pick the plural string and 0 or 1 the
            // singular, with the count passed as the format argument.
            TYPE_COMMENT_TITLE -> with(item.item as Int) {
                helper.setText(R.id.tv_title, ResUtils.getString(if (this > 1) R.string.item_info_text_comments else R.string.item_info_text_comment, this))
            }
            TYPE_VOTE_ITEM -> {
                val suggestionInfo = item.item as ItemSuggestion
                helper.setText(R.id.tv_name, suggestionInfo.flowerName)
                        .setText(R.id.tv_count, suggestionInfo.num.toInt().toString())
                        .addOnClickListener(R.id.iv_vote)
                // The selected state shows whether the user has voted and is set on every bind, so
                // a reused holder does not keep an old state.
                helper.getView<ImageView>(R.id.iv_vote).isSelected = suggestionInfo.voted
            }
            TYPE_ITEM_DESCRIPTION -> {
                val description = item.item as FlowerDescription
                val content = description.value
                // With a null or empty value, the row shows no text (nor a recycled row's earlier one).
                if (content.isNullOrEmpty()) {
                    helper.setText(R.id.tv_content, "")
                    return
                }
                val tvContent = helper.getView<TextView>(R.id.tv_content)
                if (description.sourceUrl.isNullOrEmpty()) {
                    tvContent.text = content
                } else {
                    // Two spaces are appended, and the last one is covered by the info icon. For
                    // "Rose", the text "Rose  " has length 6, so startIndex is 5 and both spans
                    // cover [5, 6), with the first space as a gap.
                    val spannableString = SpannableString("$content  ")
                    val startIndex = spannableString.length - 1
                    spannableString.setSpan(ImageSpan(tvContent.context, R.drawable.info, ImageSpan.ALIGN_BASELINE), startIndex, startIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val clickSpan: ClickableSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            listener?.onWikiClick(description.sourceUrl)
                        }
                    }
                    // The clickable span covers the same single character as the icon, so only a
                    // tap on the icon opens the source.
                    spannableString.setSpan(clickSpan, startIndex, startIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tvContent.isClickable = true
                    tvContent.text = spannableString
                    // ClickableSpan gets taps only while the TextView uses LinkMovementMethod.
                    tvContent.movementMethod = LinkMovementMethod.getInstance()
                }
            }
            TYPE_FLOWER_IMAGE -> {
                val containerView = helper.itemView
                // Images added for an earlier item are removed before the grid is rebuilt.
                containerView.findViewById<AppFlowLayout>(R.id.afl).removeAllViews()

                with(item.item as List<FlowerImage>?) {
                    if (this != null) {
                        this.forEachIndexed { index, flowerImage ->
                            // With an odd count the first image takes the full row
                            val isOdd: Boolean = this.size % 2 == 1
                            // With 3 images, index 0 is full width and 160 dp tall, and indices 1
                            // and 2 are half width and 130 dp tall, side by side. With 4 images,
                            // every one is half width.
                            val imageWidth = if (index == 0 && isOdd) FLOWER_IMAGE_WIDTH_1 else FLOWER_IMAGE_WIDTH_2
                            val imageHeight = if (index == 0 && isOdd) FLOWER_IMAGE_HEIGHT_1 else FLOWER_IMAGE_HEIGHT_2
                            val imageView = ImageView(containerView.context).apply {
                                layoutParams = ViewGroup.LayoutParams(imageWidth, imageHeight)
                            }
                            containerView.findViewById<AppFlowLayout>(R.id.afl).addView(imageView)
                            // The no-picture drawable shows behind the image until the thumbnail
                            // loads.
                            imageView.setBackgroundResource(R.drawable.pic_no_picture)
                            // The bitmap is decoded at the view's exact size and center-cropped
                            // before rounding, so the corners fall on the visible edges.
                            Glide.with(imageView)
                                    .asBitmap()
                                    .load(flowerImage.thumbnailUrl)
                                    .override(imageWidth, imageHeight)
                                    .transform(CenterCrop(), RoundedCorners(FLOWER_IMAGE_CORNER_RADIUS))
                                    .into(imageView)
                            // The handler passes the tapped index together with the whole list, so
                            // the receiver can show any image from that position.
                            imageView.setSingleClickListener(600L) {
                                listener?.onFlowerImageClick(index, this)
                            }
                        }
                    }
                }
            }
            TYPE_COMMENT_ITEM -> {
                val comment = item.item as Comment
                val vipInfo = comment.user.vipInfo
                // VIP holds only when vipInfo exists and its isVip is true.
                val isVip = vipInfo?.isVip == true
                // For a non-VIP, the background is INVISIBLE and keeps its space, while the golden
                // leaf is GONE.
                helper.setVisible(R.id.v_background, isVip)
                        .setGone(R.id.iv_golden_leaf, isVip)
                        .setText(R.id.tv_nickname, comment.user.nickname)
                        .setText(R.id.tv_time, comment.displayTime)
                        .addOnClickListener(R.id.iv_avatar, R.id.tv_comment, R.id.tv_reply)
                        .addOnLongClickListener(R.id.root_container)
                Glide.with(helper.getView<ImageView>(R.id.iv_avatar))
                        .load(comment.user.headImgUrl)
                        .centerCrop()
                        .circleCrop()
                        .into(helper.getView<ImageView>(R.id.iv_avatar))
                val toUser = comment.toUser
                if (toUser != null) {
                    // A reply starts with the target's name. For nickname "Ann" the text is "@Ann
                    // hello", and the bold span covers [0, 4), which is "@Ann".
                    val sb = SpannableString("@" + toUser.nickname + " " + comment.content)
                    sb.setSpan(StyleSpan(Typeface.BOLD), 0, toUser.nickname.length + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    helper.setText(R.id.tv_comment, sb)
                } else {
                    helper.setText(R.id.tv_comment, comment.content)
                }
                val images = comment.images
                val llImageContainer = helper.getView<LinearLayout>(R.id.ll_image_container)
                // With no images the container is only hidden. Its old children stay until a later
                // bind with images clears them.
                if (images.isNullOrEmpty()) {
                    llImageContainer.visibility = View.GONE
                } else {
                    // Views from a reused holder are removed first, so thumbnails do not pile up.
                    llImageContainer.removeAllViews()
                    llImageContainer.visibility = View.VISIBLE
                    images.forEachIndexed { index, image ->
                        ImageView(llImageContainer.context).apply {
                            layoutParams = LinearLayout.LayoutParams(COMMENT_IMAGE_WIDTH, COMMENT_IMAGE_HEIGHT).apply {
                                marginEnd = COMMENT_IMAGE_MARGIN
                            }
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            // A grey backdrop fills the slot while the thumbnail loads.
                            setBackgroundColor(0xFFD8D8D8.toInt())
                            Glide.with(this)
                                    .load(image.thumbUrl)
                                    .override(COMMENT_IMAGE_WIDTH, COMMENT_IMAGE_HEIGHT)
                                    .centerCrop()
                                    .into(this)
                            this.setOnClickListener {
                                // Each tap sends its own index and every thumbnail URL of the
                                // comment, in order.
                                listener?.onCommentImageClick(index, images.map { it.thumbUrl })
                            }
                            llImageContainer.addView(this)
                        }
                    }
                }
            }
            TYPE_SCIENTIFIC_ITEM -> {
                val llScientificItemContainer = helper.getView<LinearLayout>(R.id.ll_scientific_item_container)
                val scientificModels = (item.item as ScientificModel).scientificItemModels
                // The holder may be recycled, so its earlier rows go first.
                llScientificItemContainer.removeAllViews()
                for (scientificItemModel in scientificModels) {
                    // The item is inflated with the container as parent so its layout params
                    // resolve, then added by hand below.
                    val rootView = mLayoutInflater.inflate(R.layout.item_scientific_item, llScientificItemContainer, false)
                    val llScientificItemRoot = rootView.findViewById<LinearLayout>(R.id.ll_scientific_item_root)
                    // Stripes follow the model's own index, not the loop position. An even index
                    // gives GreyEEEEEE and an odd one GreyF7F8F8.
                    llScientificItemRoot.setBackgroundResource(if (scientificItemModel.index % 2 == 0) R.color.GreyEEEEEE else R.color.GreyF7F8F8)
                    val tvTitle = rootView.findViewById<TextView>(R.id.tv_scientific_item_title)
                    val tvContent = rootView.findViewById<TextView>(R.id.tv_scientific_item_content)
                    tvTitle.text = scientificItemModel.title
                    tvContent.text = scientificItemModel.content
                    llScientificItemContainer.addView(rootView)
                }
            }
            TYPE_ATTENTION -> {
                helper.itemView.run {
                    // The attention row has fixed content from resources and ignores the entity's
                    // item.
                    findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.icon_attention)
                    findViewById<TextView>(R.id.tv_title).setText(R.string.result_base_text_attention)
                    findViewById<TextView>(R.id.tv_title).setTextColor(ResUtils.getColor(R.color.ThemeRed))
                    findViewById<TextView>(R.id.tv_content).setText(R.string.result_base_text_attention_content)
                }
            }
            TYPE_HARM_INFO -> {
                helper.itemView.run {
                    // Harm info reuses the description layout, with a bar-shaped icon and the
                    // title and content taken from the Field.
                    val field = item.item as Field

                    findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.shape_solid_theme_r_4_width_5_height_20)
                    findViewById<TextView>(R.id.tv_title).text = field.title
                    findViewById<TextView>(R.id.tv_content).text = field.content
                }
            }
            // The gallery grid uses the same layout rules, loading and tap handling as
            // TYPE_FLOWER_IMAGE.
            TYPE_GALLERY -> {
                val containerView = helper.itemView
                containerView.findViewById<AppFlowLayout>(R.id.afl).removeAllViews()

                with(item.item as List<FlowerImage>?) {
                    if (this != null) {
                        this.forEachIndexed { index, flowerImage ->
                            val isOdd: Boolean = this.size % 2 == 1
                            val imageWidth = if (index == 0 && isOdd) FLOWER_IMAGE_WIDTH_1 else FLOWER_IMAGE_WIDTH_2
                            val imageHeight = if (index == 0 && isOdd) FLOWER_IMAGE_HEIGHT_1 else FLOWER_IMAGE_HEIGHT_2
                            val imageView = ImageView(containerView.context).apply {
                                layoutParams = ViewGroup.LayoutParams(imageWidth, imageHeight)
                            }
                            containerView.findViewById<AppFlowLayout>(R.id.afl).addView(imageView)
                            imageView.setBackgroundResource(R.drawable.pic_no_picture)
                            Glide.with(imageView)
                                    .asBitmap()
                                    .load(flowerImage.thumbnailUrl)
                                    .override(imageWidth, imageHeight)
                                    .transform(CenterCrop(), RoundedCorners(FLOWER_IMAGE_CORNER_RADIUS))
                                    .into(imageView)
                            // Gallery taps also pass the index and the whole list to the same
                            // listener method as the flower images.
                            imageView.setSingleClickListener(600L) {
                                listener?.onFlowerImageClick(index, this)
                            }
                        }
                    }
                }
            }
        }
    }


}

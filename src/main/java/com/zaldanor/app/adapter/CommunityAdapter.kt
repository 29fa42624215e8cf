/*
 * Binds each community item row: the poster's avatar, name and VIP styling, the picture, the
 * upload date, and child click targets, then the like count, up to three vote rows and up to three
 * comment lines. Full binding in convert always ends by calling convertPayloads with all three
 * payload keys. A partial refresh that passes only some keys redraws only those sections. Vote and
 * comment rows are inflated into their section layouts each time those sections are redrawn.
 */
package com.zaldanor.app.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.base.widget.HeartView
import com.zaldanor.utils.app.ResUtils
import com.mirivex.generatedAPI.api.model.Item

class CommunityAdapter : BaseQuickAdapter<Item, BaseViewHolder>(R.layout.item_community) {

    companion object {
        /**
         * Payload keys are compared by equality inside convertPayloads, so a caller that sends
         * only PAYLOAD_VOTE rebuilds just the vote rows and leaves the rest of the row as it was.
         */
        const val PAYLOAD_COLLECT = "payload_collect"
        const val PAYLOAD_VOTE = "payload_vote"
        const val PAYLOAD_COMMENT = "payload_comment"
        /**
         * These caps limit the number of inflated child rows, not the data; with five suggestions
         * only the top three are shown.
         */
        const val MAX_VOTE_NUM = 3
        const val MAX_COMMENT_NUM = 3
    }

    override fun convert(helper: BaseViewHolder, item: Item) {
        // A missing vipInfo counts as not VIP.
        val isVip = item.owner.vipInfo?.isVip == true
        helper.setVisible(com.zaldanor.picturefish.R.id.v_background, isVip)
        Glide.with(helper.getView<View>(com.zaldanor.picturefish.R.id.iv_avatar)).load(item.owner.headImgUrl).circleCrop().into(helper.getView<ImageView>(com.zaldanor.picturefish.R.id.iv_avatar))
        // Falls back to the full picture URL when the item has no thumbnail.
        Glide.with(helper.getView<View>(R.id.item_image)).load(item.thumbnail ?: item.picUrl).centerCrop().into(helper.getView<ImageView>(R.id.item_image))
        helper.setGone(com.zaldanor.picturefish.R.id.iv_golden_leaf, isVip)
            .setText(com.zaldanor.picturefish.R.id.tv_nickname, item.owner.nickname)
            .setText(R.id.tv_upload_date, item.uploadDate.toLocaleString())
            .setVisible(R.id.iv_edit,false)
            .setVisible(R.id.iv_edit,item.name.isNullOrEmpty())
            .addOnClickListener(R.id.item_image, R.id.top_container, R.id.more, com.zaldanor.picturefish.R.id.iv_like, R.id.iv_comment, com.zaldanor.picturefish.R.id.iv_share, R.id.iv_edit)
        // Reusing the payload path keeps full binding and partial refresh drawing these three
        // sections the same way.
        convertPayloads(helper, item, listOf(PAYLOAD_COLLECT, PAYLOAD_VOTE, PAYLOAD_COMMENT))
    }

    override fun convertPayloads(helper: BaseViewHolder, item: Item, payloads: List<Any>) {
        val view = helper.itemView
        if (payloads.contains(PAYLOAD_COLLECT)) {
            (view.findViewById<HeartView>(R.id.iv_like)).setIsLike(item.isCollected ?: false)
            (view.findViewById<TextView>(R.id.tv_like_count)).apply {
                val collectCount = item.collectCount ?: 0
                // A count that is null or not positive hides the label instead of showing zero
                // likes.
                visibility = if (collectCount <= 0) View.GONE else View.VISIBLE
                // The singular string is used only for exactly 1, and counts above 999 are capped.
                // For example, 1500 renders as "999+" with the plural string.
                text = when {
                    collectCount == 1 -> ResUtils.getString(R.string.text_some_like, collectCount)
                    collectCount > 999 -> ResUtils.getString(R.string.text_some_likes, "999+")
                    else -> ResUtils.getString(R.string.text_some_likes, collectCount)
                }
            }
        }

        if (payloads.contains(PAYLOAD_VOTE)) {
            val list = item.itemSuggestions
            if (list.isNullOrEmpty()) {
                (view.findViewById<LinearLayout>(R.id.ll_vote_section)).visibility =
                    View.GONE
            } else {
                (view.findViewById<LinearLayout>(R.id.ll_vote_section)).visibility =
                    View.VISIBLE
                if (list.size > 1) {
                    // Sorts the item's own list in place by num, highest first, so the rows taken
                    // below are the most agreed suggestions.
                    list.sortByDescending { it.num }
                }
                (view.findViewById<LinearLayout>(R.id.ll_vote_section)).removeAllViews()
                // The same as min(list.size, MAX_VOTE_NUM); a list of 2 shows 2 rows and a list of
                // 7 shows 3.
                val size = if (list.size > MAX_VOTE_NUM) MAX_VOTE_NUM else list.size
                for (i in 0 until size) {
                    val vote = list[i]
                    val child: View = View.inflate(
                        (view.findViewById<LinearLayout>(R.id.ll_vote_section)).context,
                        R.layout.item_community_vote,
                        null
                    )
                    (view.findViewById<LinearLayout>(R.id.ll_vote_section)).addView(child)
                    child.findViewById<TextView>(R.id.tv_name).text = vote.flowerName
                    child.findViewById<TextView>(R.id.tv_agree).text =
                        ResUtils.getString(R.string.text_some_agreed, vote.num)
                }
            }
        }

        if (payloads.contains(PAYLOAD_COMMENT)) {
            val list = item.comments
            if (list.isNullOrEmpty()) {
                (view.findViewById<LinearLayout>(R.id.ll_comment_section)).visibility = View.GONE
            } else {
                (view.findViewById<LinearLayout>(R.id.ll_comment_section)).visibility =
                    View.VISIBLE
                (view.findViewById<LinearLayout>(R.id.ll_comment_section)).removeAllViews()
                // Comments are not sorted, so the first three in list order are shown.
                val size = if (list.size > MAX_COMMENT_NUM) MAX_COMMENT_NUM else list.size
                for (i in 0 until size) {
                    val comment = list[i]
                    val child: View = View.inflate(
                        (view.findViewById<LinearLayout>(R.id.ll_comment_section)).context,
                        R.layout.item_community_comment,
                        null
                    )
                    (view.findViewById<LinearLayout>(R.id.ll_comment_section)).addView(child)
                    val isVip = comment.user?.vipInfo?.isVip ?: false
                    // A comment with no user, or a user without a nickname, shows the localized
                    // unknown label as its name.
                    val name = comment.user?.nickname ?: ResUtils.getString(R.string.text_unknown)
                    // VIP comments start with a placeholder space that is replaced by the golden leaf icon
                    val text = "${if (isVip) " " else ""}${name} ${comment.content}"
                    // The span offsets must skip the leading placeholder. For a VIP named "Ann",
                    // the text is " Ann hi", nameStart is 1, and the name spans cover 1 to 4.
                    val nameStart = if (isVip) 1 else 0
                    val spannableString = SpannableStringBuilder(text)
                    // Appends one picture marker per attached image after the text, so two images
                    // add the marker twice. A null image list adds none.
                    repeat(comment.images?.size ?: 0) {
                        spannableString.append(ResUtils.getString(R.string.text_comment_picture))
                    }
                    spannableString.setSpan(
                        StyleSpan(Typeface.BOLD),
                        nameStart,
                        nameStart + name.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableString.setSpan(
                        ForegroundColorSpan(ResUtils.getColor(R.color.Grey363D48)),
                        nameStart,
                        nameStart + name.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    if (isVip) {
                        // Covers only the placeholder at index 0. It is applied only when the
                        // placeholder was actually prepended, so non-VIP names are never
                        // overwritten.
                        spannableString.setSpan(
                            ImageSpan(
                                (view.findViewById<LinearLayout>(R.id.ll_comment_section)).context,
                                R.drawable.icon_goldenleaf
                            ),
                            0,
                            1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    child.findViewById<TextView>(R.id.tv).text = spannableString
                }
            }
        }
    }
}

/*
 * Shows a paged premium onboarding screen of feature cards and a final start card, with a counter
 * that follows the current page. The fragment fills a two-type adapter with fixed drawable and
 * string resources and binds it to the pageable list. It keeps the counter in step through the
 * list's page-selected callback. Skip logs which page was showing and closes the screen. The start
 * card's take-photo button runs a permission check that leads to CoreActivity.
 */
package com.zaldanor.app.view.billing

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.databinding.FragmentPremiumBinding
import com.zaldanor.app.entity.BaseMultiEntity
import com.zaldanor.app.ext.finish
import com.zaldanor.app.view.core.CoreActivity
import com.zaldanor.app.widget.PageableRecyclerView
import com.zaldanor.base.activity.RuntimePermissionActivity
import com.zaldanor.base.widget.CommonCountView
import com.zaldanor.utils.permission.PermissionUtils
import com.zaldanor.utils.permission.callback.OnGetPermissionCallback

class PremiumFragment : BaseFragment<FragmentPremiumBinding>() {

    /**
     * Created with the fragment but attached to a list only in initView, because binding needs the
     * inflated view.
     */
    private val adapter = Adapter()

    override fun getLayoutResId(): Int = R.layout.fragment_premium

    /**
     * Both init steps look views up through requireView(), which throws if the fragment has no
     * view yet.
     */
    override fun doCreateView(savedInstanceState: Bundle?) {
        logEvent("Premium")

        initView()
        initListener()
    }

    private fun initView() {
        adapter.bindToRecyclerView(requireView().findViewById<PageableRecyclerView>(R.id.rv))
        // List order is page order: six feature cards, then the start card as the last page, the
        // only one carrying the take-photo button.
        adapter.setNewData(listOf(
                PremiumModel(R.drawable.icon_premium_identify_122, R.string.premium_welcome_text_feature_title_1, R.string.premium_welcome_text_feature_content_1),
                PremiumModel(R.drawable.icon_premium_entomologists_122, R.string.premium_welcome_text_feature_title_4, R.string.premium_welcome_text_feature_content_4),
                PremiumModel(R.drawable.icon_premium_info_122, R.string.premium_welcome_text_feature_title_2, R.string.premium_welcome_text_feature_content_2),
                PremiumModel(R.drawable.icon_premium_wallpaper_122, R.string.premium_welcome_text_feature_title_3, R.string.premium_welcome_text_feature_content_3),
                PremiumModel(R.drawable.icon_premium_noads_122, R.string.premium_welcome_text_feature_title_5, R.string.premium_welcome_text_feature_content_5),
                PremiumModel(R.drawable.icon_premium_support_122, R.string.premium_welcome_text_feature_title_6, R.string.premium_welcome_text_feature_content_6),
                PremiumStartModel(R.drawable.icon_premium_start_122, R.string.premium_welcome_text_feature_title_start)
        ))

        // The counter is sized from the adapter after the data is set, so it reads 7 here, and it
        // starts with position 0 selected.
        requireView().findViewById<CommonCountView>(R.id.count_view).setCountNum(adapter.itemCount)
        requireView().findViewById<CommonCountView>(R.id.count_view).setSelectOrder(0)
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_skip).setOnClickListener {
            // Appends the current page to the event name, so skipping from the third page logs
            // Premium_Skip2.
            logEvent("Premium_Skip" + requireView().findViewById<PageableRecyclerView>(R.id.rv).selectedPosition)
            finish()
        }

        requireView().findViewById<PageableRecyclerView>(R.id.rv).setOnPageSelectedListener(object : PageableRecyclerView.OnPageSelectedListener{
            override fun onPageSelected(page: Int) {
                requireView().findViewById<CommonCountView>(R.id.count_view).setSelectOrder(page)
            }

        })

        // Child clicks arrive only for views registered in convert, and only the start card
        // registers ll_take_photo.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ll_take_photo -> {
                    // The host must be a RuntimePermissionActivity, or this cast throws.
                    val permissionActivity = activity as RuntimePermissionActivity
                    PermissionUtils.checkPermissions(permissionActivity,
                            object : OnGetPermissionCallback {
                                override fun onGetPermission() {
                                    // Only onGetPermission is overridden here, so opening
                                    // CoreActivity and closing this screen happen only on that
                                    // callback.
                                    CoreActivity.start(permissionActivity)

                                    finish()
                                }
                            },
                            65289, 65281
                    )
                }
            }
        }
    }

    /**
     * Item type 0 uses the feature layout and type 1 the start layout, keyed by the number each
     * model passes to BaseMultiEntity.
     */
    private class Adapter : BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder>(emptyList()) {

        init {
            addItemType(0, R.layout.pager_item_premium)
            addItemType(1, R.layout.pager_item_premium_start)
        }

        override fun convert(helper: BaseViewHolder, item: BaseMultiEntity) {
            // Scopes findViewById to this page's item view.
            with(helper.itemView) {
                if (item is PremiumModel) {
                    findViewById<ImageView>(R.id.iv).setImageResource(item.image)
                    findViewById<TextView>(R.id.tv_title).setText(item.title)
                    findViewById<TextView>(R.id.tv_content).setText(item.detail)
                } else if (item is PremiumStartModel) {
                    findViewById<ImageView>(R.id.iv).setImageResource(item.image)
                    findViewById<TextView>(R.id.tv_detail).setText(item.detail)
                    // Registers the button for child clicks so the fragment's
                    // setOnItemChildClickListener receives it.
                    helper.addOnClickListener(R.id.ll_take_photo)
                }
            }
        }

    }

    /**
     * The number passed to BaseMultiEntity, 0 here and 1 below, is the item type the adapter's
     * init block maps to a layout.
     */
    private class PremiumModel(@DrawableRes val image: Int, @StringRes val title: Int, @StringRes val detail: Int) : BaseMultiEntity(0)
    private class PremiumStartModel(@DrawableRes val image: Int, @StringRes val detail: Int) : BaseMultiEntity(1)
}

/*
 * Shows a static premium-benefits screen: a list of six feature cards, a toolbar whose back arrow
 * closes the screen, and a VIP support entry. doCreateView logs a view event, then fills the list,
 * configures the toolbar and wires the support click; onDestroy logs a close event. The private
 * Adapter binds each FeatureCardModel's three resource ids into one row of
 * list_item_premium_feature. All card content is fixed resource ids, so nothing is loaded or
 * observed.
 */
package com.zaldanor.app.view.billing

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.databinding.FragmentPremiumCenterBinding
import com.zaldanor.app.ext.finish
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.view.setting.VipSupportFragment
import com.zaldanor.base.fragment.FragmentHelper

class PremiumCenterFragment : BaseFragment<FragmentPremiumCenterBinding>() {
    /**
     * Created once with the fragment instance; initView attaches it to the list and gives it its
     * data.
     */
    private val adapter = Adapter()

    override fun doCreateView(savedInstanceState: Bundle?) {
        logEvent("PremiumCenter")
        initView()
        initToolbar()
        initListener()
    }

    private fun initView() {
        // Attaches the adapter to rv; the layout manager is set on the same view on the next line.
        adapter.bindToRecyclerView(requireView().findViewById(R.id.rv))

        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)

        // The six cards appear in this order, and setNewData replaces whatever list the adapter
        // held before.
        adapter.setNewData(
            listOf(
                FeatureCardModel(R.drawable.icon_premium_support_80, R.string.premium_center_text_feature_title_1, R.string.premium_center_text_feature_content_1),
                FeatureCardModel(R.drawable.icon_premium_identify_80, R.string.premium_center_text_feature_title_2, R.string.premium_center_text_feature_content_2),
                FeatureCardModel(R.drawable.icon_premium_entomologists_80, R.string.premium_center_text_feature_title_3, R.string.premium_center_text_feature_content_3),
                FeatureCardModel(R.drawable.icon_premium_info_80, R.string.premium_center_text_feature_title_4, R.string.premium_center_text_feature_content_4),
                FeatureCardModel(R.drawable.icon_premium_wallpaper_80, R.string.premium_center_text_feature_title_5, R.string.premium_center_text_feature_content_5),
                FeatureCardModel(R.drawable.icon_premium_noads_80, R.string.premium_center_text_feature_title_6, R.string.premium_center_text_feature_content_6)
            )
        )
    }

    private fun initToolbar() {
        // The toolbar id comes from com.zaldanor.data's R and is looked up inside navi_bar only.
        requireView().findViewById<View>(R.id.navi_bar)
            .findViewById<Toolbar>(com.zaldanor.data.R.id.toolbar).apply {
                // Title and icon come from this module's R, unlike the toolbar id above.
                setTitle(R.string.camera_text_premium_service)
                setNavigationIcon(R.drawable.arrow_back_24)
                setNavigationOnClickListener { finish() }
            }
    }

    private fun initListener() {
        // Logs the tap before opening VipSupportFragment through FragmentHelper with this
        // fragment's context.
        requireView().findViewById<View>(R.id.ll_vip_support).setSingleClickListener(600) {
            logEvent("PremiumCenter_VIPSupport")
            FragmentHelper.open(VipSupportFragment::class.java)
                .launch(this@PremiumCenterFragment.context)
        }
    }

    override fun onDestroy() {
        // Logged before super.onDestroy so the close event is sent while the fragment is still
        // being torn down.
        logEvent("PremiumCenter_Close")
        super.onDestroy()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_premium_center
    }

    /**
     * convert is called per visible row and sets icon, title and detail from the item's resource
     * ids, so rows hold no other state.
     */
    private class Adapter : BaseQuickAdapter<FeatureCardModel, BaseViewHolder>(R.layout.list_item_premium_feature) {
        override fun convert(helper: BaseViewHolder, item: FeatureCardModel) {
            helper.itemView.run {
                findViewById<ImageView>(R.id.iv).setImageResource(item.image)
                findViewById<TextView>(R.id.tv_title).setText(item.title)
                findViewById<TextView>(R.id.tv_detail).setText(item.detail)
            }
        }
    }

    /**
     * Carries only resource ids, and the annotations let lint flag a caller that passes the wrong
     * kind of resource.
     */
    private class FeatureCardModel(
        @DrawableRes val image: Int,
        @StringRes val title: Int,
        @StringRes val detail: Int
    )
}

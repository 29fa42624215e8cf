/*
 * Presents the welcome privileges as a paged list with a count indicator. initView turns each
 * privilege entry into either a start card or a regular card and sizes the indicator, then
 * initListener keeps the indicator on the selected page and handles the skip and take-photo taps.
 * Both exits log an event and finish the screen; take-photo always opens the core screen first,
 * while skip does so only when a persisted billing page count equals 1.
 */
package com.zaldanor.android.picturexx.payment.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.android.core.data.logEventBundleOf
import com.zaldanor.android.core.ext.finish
import com.zaldanor.android.core.utils.data.PersistData
import com.zaldanor.android.picturexx.payment.R
import com.zaldanor.android.picturexx.payment.databinding.FragmentPremiumBinding
import com.zaldanor.android.picturexx.premium.welcomeprivilege.WelcomePrivilegeUtils
import com.zaldanor.base.entity.BaseMultiEntity
import com.zaldanor.base.fragment.BaseFragment
import com.zaldanor.base.routers.OpenCoreActivityRequest
import com.zaldanor.base.widget.CommonCountView
import com.zaldanor.base.widget.PageableRecyclerView
import com.zaldanor.utils.app.ResUtils

class PremiumFragment : BaseFragment<FragmentPremiumBinding>() {

    private val adapter = Adapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_premium
    }

    override fun doCreateView(savedInstanceState: Bundle?) {
        logEvent("equity_page_page")
        initView()
        initListener()
    }

    private fun initListener() {
        (view?.findViewById<View>(R.id.tv_skip) as TextView).setOnClickListener {
            // The skip event records which page was showing when the user left.
            logEvent(
                "equity_page_skip",
                logEventBundleOf(
                    "index" to view!!.findViewById<PageableRecyclerView>(R.id.rv)
                        .selectedPosition
                )
            )
            // An absent value reads as 0, so the core screen opens only when the stored count is
            // exactly 1; any other value just closes the screen.
            if (PersistData.get(
                    "key_billing_page_count",
                    0
                ) == 1
            ) {

                OpenCoreActivityRequest("vip_benefits").post()
            }
            finish()
        }

        view!!.findViewById<PageableRecyclerView>(R.id.rv)
            .setOnPageSelectedListener(onPageSelected = {
                view!!.findViewById<CommonCountView>(R.id.count_view).setSelectOrder(it)
            })

        // Only the start card registers ll_take_photo, so regular cards never trigger this.
        adapter.setOnItemChildClickListener { _, view, _ ->
            if (view.id == R.id.ll_take_photo) {
                logEvent("equity_page_take_photo")
                OpenCoreActivityRequest("vip_benefits").post()
                finish()
            }
        }
    }

    private fun initView() {
        adapter.bindToRecyclerView(view?.findViewById(R.id.rv))
        // A start entry keeps only its icon and title, the title going into the detail slot; other
        // entries keep icon, title and content.
        adapter.setNewData(WelcomePrivilegeUtils.getWelcomePrivilegesData().map {
            if (it.isStartCard) {
                PremiumStartModel(it.icon, it.title)
            } else {
                PremiumModel(
                    it.icon,
                    it.title,
                    it.content
                )
            }
        })
        // The indicator count is the adapter's item count, and selection starts at page 0 to match
        // the first card.
        view!!.findViewById<CommonCountView>(R.id.count_view)
            .setCountNum(adapter.itemCount)
        view!!.findViewById<CommonCountView>(R.id.count_view).setSelectOrder(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        logEvent("equity_page_page_close")
    }

    private class PremiumModel(val image: Int, val title: Int, val detail: Int) :
        BaseMultiEntity(0)

    private class PremiumStartModel(val image: Int, val detail: Int) :
        BaseMultiEntity(1)

    private class Adapter :
        BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder>(emptyList()) {
        /**
         * These type numbers must match the ones PremiumModel (0) and PremiumStartModel (1) pass
         * to BaseMultiEntity, so each model gets its own layout.
         */
        init {
            addItemType(0, R.layout.pager_item_premium)
            addItemType(1, R.layout.pager_item_premium_start)
        }


        override fun convert(helper: BaseViewHolder, item: BaseMultiEntity) {
            with(helper.itemView) {
                when (item) {
                    is PremiumModel -> {
                        findViewById<ImageView>(R.id.iv).setImageResource(item.image)
                        findViewById<TextView>(R.id.tv_title).setText(item.title)
                        findViewById<TextView>(R.id.tv_content).setText(item.detail)
                    }
                    is PremiumStartModel -> {
                        findViewById<ImageView>(R.id.iv).setImageResource(item.image)
                        // The detail string is a format whose argument is filled with the app
                        // name.
                        findViewById<TextView>(R.id.tv_detail).text = ResUtils.getString(
                            item.detail,
                            ResUtils.getString(R.string.app_name)
                        )

                        helper.addOnClickListener(R.id.ll_take_photo)
                    }
                }
            }
        }

    }

}

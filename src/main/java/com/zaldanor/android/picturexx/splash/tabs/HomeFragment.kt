/*
 * Shows the home tab: a vertical list of CMS articles, shortcut buttons for sharing, taking a
 * picture and premium service, and a view that is hidden for VIP users. doCreateView logs a visit,
 * binds the adapter to the RecyclerView, wires the click handlers and the VIP observer, then asks
 * the controller to refresh. HomeRefreshableController loads CmsArticle data through HomeViewModel
 * and wraps each article in a BaseMultiEntity tagged TYPE_ARTICLE. Adapter renders only that type.
 * Card clicks come back to initListener, which opens the article page.
 */
package com.zaldanor.android.picturexx.splash.tabs

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.android.core.data.logEventBundleOf
import com.zaldanor.android.core.ext.setSingleClickListener
import com.zaldanor.android.core.route.analysis.LogEventRequest
import com.zaldanor.android.picturexx.splash.R
import com.zaldanor.android.picturexx.splash.controller.BaseRefreshableController
import com.zaldanor.android.picturexx.splash.databinding.FragmentHomeBinding
import com.zaldanor.android.picturexx.splash.fragment.article.HomeArticleFragment
import com.zaldanor.android.picturexx.splash.vm.main.HomeViewModel
import com.zaldanor.base.entity.BaseMultiEntity
import com.zaldanor.base.fragment.BaseFragment
import com.zaldanor.base.routers.OpenBillingActivityRequest
import com.zaldanor.base.routers.OpenCoreActivityRequest
import com.zaldanor.base.routers.OpenPremiumCenterFragmentRequest
import com.zaldanor.base.share.ShareUtil
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.component.generatedAPI.kotlinAPI.cms.CmsArticle

class HomeFragment : BaseFragment<FragmentHomeBinding>() {

    companion object {
        private const val TAG = "HomeFragment"
        /**
         * The controller tags items with this value and the adapter maps it to
         * item_home_article_card, so both must use the same constant or the rows get no layout.
         */
        private const val TYPE_ARTICLE = 2
    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    private val vm by lazy {
        getViewModel(HomeViewModel::class.java)
    }

    /**
     * Lazy, so it is first built inside doCreateView, when binding.homeSrl exists; it drives the
     * same adapter instance declared below.
     */
    private val controller by lazy {
        HomeRefreshableController(this, vm, adapter, binding.homeSrl)
    }

    private val adapter = Adapter()

    override fun doCreateView(savedInstanceState: Bundle?) {
        logEvent("homepage")
        initView()
        initListener()
        initController()
        addSubscriptions()

        // Runs last, so the RecyclerView, click listeners and VIP observer are all in place before
        // any data arrives.
        controller.refresh(this)
    }

    private fun initController() {

    }

    private fun addSubscriptions() {
        // On each emission the visibility is decided by AppViewModel.isVip(), not by the emitted
        // value; VIP users see lvLetter gone, everyone else sees it.
        AppViewModel.getInstance().vipInfo.observe(this, {
            if (AppViewModel.isVip()) {
                binding.lvLetter.visibility = View.GONE
            } else {
                binding.lvLetter.visibility = View.VISIBLE
            }
        })
    }

    private fun initListener() {
        // The lambda's adapter parameter shadows the field. getOrNull ignores a stale position,
        // and the as? casts skip entries that are not CmsArticle. The article opens with its url
        // and shortTitle, and the last two arguments are passed as empty strings.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_home_article_card -> {
                    logEvent("homepage_article_action", logEventBundleOf("index" to position))
                    adapter.data.getOrNull(position)?.let {
                        val article = (it as? BaseMultiEntity)?.item as? CmsArticle
                        article?.let {
                            val activity = activity
                            // activity is null when the fragment is detached; in that case the
                            // click only logs the event and opens nothing.
                            if (activity != null) {
                                HomeArticleFragment.open(
                                    activity,
                                    article.url,
                                    article.shortTitle,
                                    "",
                                    ""
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    private fun initRecyclerView() {
        adapter.bindToRecyclerView(binding.rvHome)
        binding.rvHome.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    private fun initView() {
        initRecyclerView()
        initFeatureButtons()
    }

    private fun initFeatureButtons() {
        binding.llHomeTellFriends.setSingleClickListener {
            LogEventRequest("homepage_tell_friends").post()
            ShareUtil.shareAPP(this.context)
        }
        binding.llHomeIdentify.setSingleClickListener {
            LogEventRequest("homepage_take_a_picture").post()
            OpenCoreActivityRequest("take_a_picture").post()
        }
        // isVip() is read once for the log's "Vip"/"NoVip" type and again for the choice: VIP
        // users go to the premium center, the others to the billing screen.
        binding.llHomeService.setSingleClickListener {
            LogEventRequest(
                "homepage_premium_center",
                logEventBundleOf("type" to if (AppViewModel.isVip()) "Vip" else "NoVip")
            ).post()
            if (AppViewModel.isVip()) {
                OpenPremiumCenterFragmentRequest("homepage_premium_service").post()
            } else {
                OpenBillingActivityRequest("home_go_premium", "TurningPage_A").post()
            }
        }
    }

    class Adapter :
        BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder>(null) {

        init {
            addItemType(TYPE_ARTICLE, R.layout.item_home_article_card)
        }

        /**
         * Only TYPE_ARTICLE rows are bound. A row whose item is not a CmsArticle returns early and
         * keeps whatever views the recycled holder had.
         */
        override fun convert(helper: BaseViewHolder, item: BaseMultiEntity) {
            when (item.itemType) {
                TYPE_ARTICLE -> {
                    val article =
                        item.item as? CmsArticle
                            ?: return
                    val ivArticlePic = helper.getView<ImageView>(R.id.iv_home_article_pic)
                    val tvArticleTitle = helper.getView<TextView>(R.id.tv_home_article_title)
                    val tvArticleDesc = helper.getView<TextView>(R.id.tv_home_article_desc)
                    // The bundled default picture is loaded as a thumbnail request, so it shows
                    // until the cover URL loads; both are center-cropped.
                    Glide.with(helper.itemView.context)
                        .load(article.coverImage?.imageUrl).centerCrop().thumbnail(
                            Glide.with(helper.itemView.context)
                                .load(R.drawable.default_picture_rect).centerCrop()
                        )
                        .into(ivArticlePic)
                    // Uses the first title, or an empty string when titles is null or empty.
                    tvArticleTitle.text = article.titles?.firstOrNull() ?: ""
                    tvArticleDesc.text = article.summary

                    // Marks the card as a clickable child, which routes taps to the listener set
                    // in initListener.
                    helper.addOnClickListener(R.id.ll_home_article_card)
                }
            }
        }

    }


    class HomeRefreshableController(
        lifecycleOwner: LifecycleOwner,
        private val vm: HomeViewModel,
        adapter: BaseMultiItemQuickAdapter<BaseMultiEntity, out BaseViewHolder>,
        srl: SwipeRefreshLayout
    ) : BaseRefreshableController<BaseMultiEntity>(lifecycleOwner, vm, adapter, srl) {

        /**
         * A null list gives an empty list. Otherwise each article becomes one entity, so 3
         * articles give 3 TYPE_ARTICLE rows.
         */
        override fun convertDataList(dataList: List<CmsArticle>?): List<BaseMultiEntity> {
            return dataList?.map {
                BaseMultiEntity(
                    TYPE_ARTICLE,
                    it
                )
            }?.toMutableList() ?: mutableListOf()
        }

        /**
         * Equal entities count as the same item. Otherwise the ids from vm.getItemId decide. For
         * example, two distinct entities wrapping articles with the same id return true, so the
         * row is treated as the same item.
         */
        override fun judgeItemTheSame(newItem: BaseMultiEntity, oldItem: BaseMultiEntity): Boolean {
            if (oldItem != newItem) {
                val oldItemId =
                    vm.getItemId(oldItem.item as CmsArticle)
                val newItemId =
                    vm.getItemId(newItem.item as CmsArticle)
                if (oldItemId != newItemId) {
                    return false
                }
            }
            return true
        }
    }
}

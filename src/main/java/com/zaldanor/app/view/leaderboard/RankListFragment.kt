/*
 * Shows one ranked list of users for the RankType given through setRankType, in a swipe-to-refresh
 * RecyclerView fed by RankListViewModel. On creation it restores the type, passes it to the view
 * model, wires the adapter and listeners, subscribes to two observables, shows the refresh spinner
 * and calls reload. The list observable rebuilds the adapter data each time, adding a "show all"
 * row until the view model reports that everything is loaded. The GetRankDataMessage observable
 * only stops the spinner, on success or on error. Tapping "show all" calls vm.loadAll(), and
 * pulling down calls vm.reload().
 */
package com.zaldanor.app.view.leaderboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.databinding.FragmentListBinding
import com.zaldanor.app.entity.BaseMultiEntity
import com.zaldanor.app.vm.leaderboard.RankListViewModel
import com.zaldanor.base.model.Resource
import com.mirivex.generatedAPI.api.config.GetRankDataMessage
import com.mirivex.generatedAPI.api.enums.RankType
import com.mirivex.generatedAPI.api.model.RankItem

import org.jetbrains.anko.find

import kotlin.math.min

class RankListFragment : BaseFragment<FragmentListBinding>() {

    /**
     * Assigned in doCreateView, so it is not ready before the view is created.
     */
    lateinit var vm: RankListViewModel
    /**
     * Stays null until setRankType runs or the arguments supply a type. While it is null, the view
     * model keeps its own rankType, and the log names and row text take the identifiers branch.
     */
    private var rankType: RankType? = null
    /**
     * Created together with the fragment rather than the view. initView binds it to each new
     * RecyclerView.
     */
    val adapter = Adapter()
    override fun getLayoutResId(): Int = R.layout.fragment_list

    override fun doCreateView(savedInstanceState: Bundle?) {
        vm = getViewModel(RankListViewModel::class.java)
        // A page the system recreates gets its type back from the arguments.
        rankType = rankType ?: arguments?.getSerializable("arg_rank_type") as? RankType
        rankType?.let { vm.rankType = it }
        initView()
        initListener()
        addSubscriptions()
        // The spinner is turned on by hand for the first load. The GetRankDataMessage observer
        // turns it off.
        view!!.find<SwipeRefreshLayout>(R.id.srl).isRefreshing = true
        vm.reload()
    }

    private fun initView() {
        view!!.find<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        adapter.bindToRecyclerView(view!!.find(R.id.rv))
        // The footer is placed after all rows, including the "show all" row.
        adapter.setFooterView(
            LayoutInflater.from(context).inflate(R.layout.layout_rank_list_bottom, null)
        )
    }

    private fun initListener() {
        // Only tv_load_all is registered for child clicks, in convert for item type 1, so the when
        // has a single branch.
        adapter.setOnItemChildClickListener { _, view, position ->
            when(view.id) {
                R.id.tv_load_all -> {
                    logEvent(if(rankType==RankType.RankTypeObserve) "Leaderboard_TopObservers_ShowAll" else "Leaderboard_TopIdentifiers_ShowAll")
                    vm.loadAll()
                }
            }
        }

        view!!.find<SwipeRefreshLayout>(R.id.srl).setOnRefreshListener {
            vm.reload()
        }
    }


    private fun addSubscriptions() {
        // Each emission replaces the whole list, so rows from an earlier load are not kept.
        vm.getListObservable(RankItem::class.java)
            .observe(this, Observer { it: Resource<List<RankItem?>?>? ->
                ResponseUtil.handleResult(it, object : DefaultResponseHandler<List<RankItem?>?>() {
                    override fun success(data: List<RankItem?>?) {
                        super.success(data)
                        val itemList = arrayListOf<BaseMultiEntity>()
                        data?.forEach {
                            // Type 0 marks a rank row and matches the first layout registered in
                            // Adapter.
                            itemList.add(BaseMultiEntity(0,it))
                        }
                        // Until everything is loaded, a "show all" entry follows at most six items
                        if(vm.loadAll.not()){
                            val count = data?.size ?: 0
                            // Worked examples: with 10 items the entry goes in at index 6, after
                            // the sixth row; with 4 items it goes in at index 4, at the end; with
                            // null or empty data it goes in at index 0. min keeps the index within
                            // the list size, which ArrayList.add requires.
                            itemList.add(min(count, 6),BaseMultiEntity(1))
                        }
                        adapter.setNewData(itemList)
                    }
                })
            })

        vm.getObservable(GetRankDataMessage::class.java)
            .observe(this, Observer { it: Resource<GetRankDataMessage?>? ->
                ResponseUtil.handleResult(it, object : DefaultResponseHandler<GetRankDataMessage?>() {
                    override fun success(data: GetRankDataMessage?) {
                        super.success(data)
                        // The list rows themselves arrive through the list observable above, so
                        // only the spinner is handled here.
                        view!!.find<SwipeRefreshLayout>(R.id.srl).isRefreshing = false
                    }

                    override fun error(e: Throwable?) {
                        super.error(e)
                        view!!.find<SwipeRefreshLayout>(R.id.srl).isRefreshing = false
                    }
                })
            })
    }

    /**
     * Returns this so it can be chained onto construction. Writing arguments replaces any Bundle
     * already set, and the saved type is what doCreateView reads back after recreation.
     */
    fun setRankType(rankType: RankType): RankListFragment {
        this.rankType = rankType
        arguments = Bundle().apply { putSerializable("arg_rank_type", rankType) }
        return this
    }

    /**
     * An inner class, so convert can read the fragment's rankType and call getString.
     */
    inner class Adapter : BaseMultiItemQuickAdapter<BaseMultiEntity,BaseViewHolder>(emptyList()) {
        init {
            addItemType(0, R.layout.list_item_rank_item)
            addItemType(1, R.layout.layout_show_all)
        }


        override fun convert(helper: BaseViewHolder, entity: BaseMultiEntity) {
            when(entity.itemType){
                0 -> {
                    val itemView = helper.itemView
                    val item: RankItem = entity.item as RankItem
                    itemView.findViewById<TextView>(R.id.tv_order).text =
                        if (item.rankIndex > 99) "99+" else "${item.rankIndex}"
                    itemView.findViewById<TextView>(R.id.tv_order)
                        .setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                if (item.isIsMine()) R.color.Theme else R.color.Grey111111
                            )
                        )
                    itemView.findViewById<ImageView>(R.id.iv_order_icon).visibility =
                        if (item.rankIndex < 4) View.VISIBLE else View.GONE
                    itemView.findViewById<ImageView>(R.id.iv_order_icon).setImageResource(
                        when(item.rankIndex){
                            1 -> R.drawable.icon_top1
                            2 -> R.drawable.icon_top2
                            else -> R.drawable.icon_top3
                        }
                    )
                    val user = item.user
                    val avatarView = itemView.find<View>(R.id.ic_avatar)
                    // INVISIBLE rather than GONE, so the background keeps its space in the avatar
                    // layout.
                    avatarView.find<View>(R.id.v_background).visibility =
                        if(user?.vipInfo?.isIsVip() == true) View.VISIBLE else View.INVISIBLE
                    // Glide.with(view) ties the load to that view. centerCrop is applied first and
                    // circleCrop second, giving a round avatar.
                    Glide.with(avatarView)
                        .load(user?.headImgUrl)
                        .centerCrop()
                        .circleCrop()
                        .into(avatarView.find(R.id.iv_avatar))
                    itemView.findViewById<TextView>(R.id.tv_desc).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            if (item.isIsMine()) R.color.Theme else R.color.DarkGrey))


                    itemView.findViewById<ImageView>(R.id.iv_golden_leaf)
                        .visibility = if(user?.vipInfo?.isIsVip() == true) View.VISIBLE else View.GONE


                    itemView.findViewById<TextView>(R.id.tv_username).text = user?.nickname

                    itemView.findViewById<TextView>(R.id.tv_username)
                        .setTextColor(ContextCompat.getColor(
                            itemView.context,
                            if (item.isIsMine()) R.color.Theme else R.color.Grey111111))

                    // item.count fills the format string, which is the observations text for
                    // RankTypeObserve and the identifiers text otherwise.
                    itemView.findViewById<TextView>(R.id.tv_desc).text = getString(
                        if(rankType==RankType.RankTypeObserve) R.string.text_format_observations else R.string.text_format_identifiers,
                        item.count
                    )
                }
                1 -> {
                    // Registers the tv_load_all child click that initListener handles by calling
                    // vm.loadAll().
                    helper.addOnClickListener(R.id.tv_load_all)
                }
            }
        }

    }

}

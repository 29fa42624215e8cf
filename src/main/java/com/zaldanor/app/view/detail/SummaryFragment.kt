/*
 * Shows the detail sections of one item as rows in a single RecyclerView, built by
 * InfoItemAdapter. doCreateView reads the item, the fromInfo flag and the extra images from the
 * arguments, then runs its setup steps in a fixed order: the views and adapter first, then the
 * rows, then the click listeners, then the observers. initData rebuilds the whole row list from
 * the item and from the comments and suggestions held by the shared DetailViewModel. It runs again
 * each time one of those lists loads successfully. A scroll listener reports section 0 or 1 to an
 * outside listener, and scrollToSection moves the list back to those same sections.
 */
package com.zaldanor.app.view.detail

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.app.adapter.InfoItemAdapter
import com.zaldanor.app.adapter.OnInfoChildItemClickListener
import com.zaldanor.app.adapter.ScientificModel
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.util.DataUtils
import com.zaldanor.app.common.util.StringUtil
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.databinding.FragmentSummaryBinding
import com.zaldanor.app.entity.BaseMultiEntity
import com.zaldanor.app.ext.STATUS_CONFIRM
import com.zaldanor.app.ext.navigate
import com.zaldanor.app.vm.detail.DetailViewModel
import com.zaldanor.app.vm.detail.ItemPagerViewModel
import com.zaldanor.base.model.Resource
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.base.widget.ImageViewerFragment
import com.zaldanor.utils.stability.LogUtils
import com.zaldanor.utils.ui.ToastUtils
import com.mirivex.generatedAPI.api.comment.AddCommentMessage
import com.mirivex.generatedAPI.api.model.Comment
import com.mirivex.generatedAPI.api.model.FlowerDescription
import com.mirivex.generatedAPI.api.model.FlowerImage
import com.mirivex.generatedAPI.api.model.FlowerNameInfo
import com.mirivex.generatedAPI.api.model.Item
import com.mirivex.generatedAPI.api.model.ItemSuggestion
import kotlinx.android.synthetic.main.fragment_summary.*

class SummaryFragment : BaseFragment<FragmentSummaryBinding>(), IComment {
    private lateinit var item: Item
    private lateinit var adapter: InfoItemAdapter
    private var fromInfo: Boolean = false
    lateinit var vm: DetailViewModel

    private var flowerImages: MutableList<FlowerImage>? = null

    override fun doCreateView(savedInstanceState: Bundle?) {
        // When the argument is missing or is not an Item, the method returns here, before vm, the
        // adapter, the listeners or the observers are set.
        item = arguments?.get(ARG_KEY_ITEM) as? Item ?: return
        fromInfo = arguments?.getBoolean(ARG_FROM_INFO, fromInfo) ?: fromInfo
        // A list with one image or none (including null) becomes null, so no flower-image row is
        // built. Otherwise the code works on the result of DataUtils.deepClone and drops its first
        // entry. For example, 4 images give a row of 3.
        flowerImages = arguments?.getSerializable(ARG_FLOWER_IMAGES) as? MutableList<FlowerImage>?
        if ((flowerImages?.size ?: 0) <= 1) {
            flowerImages = null
        } else {
            flowerImages = DataUtils.deepClone(flowerImages)
            flowerImages?.removeAt(0)
        }
        // vm must be assigned before initData and addSubscription, which both read it. initView
        // must run before initData and initListener, because both use the adapter it creates.
        vm = getSharedViewModel(DetailViewModel::class.java)
        initView()
        initData()
        initListener()
        addSubscription()
    }

    private fun initView() {
        adapter = InfoItemAdapter(null)
        adapter.listener = object : OnInfoChildItemClickListener {
            override fun onCommentImageClick(index: Int, urls: MutableList<String>) {
                ImageViewerFragment.open(context, ArrayList(urls), index)
            }

            // The title parameter is not used here; the bundle carries the url and the item's own
            // name.
            override fun onWikiClick(url: String, title: String?) {
                logEvent(if (fromInfo) "Info_Wiki" else "Detail_Wiki")
                navigate(R.id.webview_fragment, Bundle().apply {
                    putString("__extra_key_url", url)
                    putString("__extra_key_title", item.name)
                })
            }

            // The images and the latin name go to the shared ItemPagerViewModel rather than into
            // the bundle; only the start index travels as an argument.
            override fun onFlowerImageClick(index: Int, flowerImages: List<FlowerImage>) {
                getSharedViewModel(ItemPagerViewModel::class.java).apply {
                    latin = item.latin
                    setData(flowerImages)
                }
                val bundle = Bundle().apply {
                    putInt("arg_position", index)
                }
                logEvent(if (fromInfo) "Info_GalleryItem" else "Detail_GalleryItem")
                navigate(R.id.gallery_pager_fragment, bundle)
            }

        }
        adapter.bindToRecyclerView(rv)
        val layoutManager = LinearLayoutManager(context)
        rv.layoutManager = layoutManager
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Starts far above any likely row index, so every position reports section 0 until a
            // gallery row has been the last visible row. It is only moved, never reset. Example:
            // the gallery at position 5 becomes last visible, so galleryPosition is 5; the last
            // visible row 7 then reports 1 and row 3 reports 0.
            private var galleryPosition: Int = 1000

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val data = adapter.data.getOrNull(findLastVisibleItemPosition)
                if (data != null) {
                    val viewType = data.itemType
                    LogUtils.d(TAG, "itemType: $viewType")

                    // gallery section
                    if (viewType == InfoItemAdapter.TYPE_GALLERY) {
                        galleryPosition = findLastVisibleItemPosition
                    }

                    // Fires on every scroll event that lands on a data row, even when the section
                    // has not changed.
                    sectionChangeListener?.onSectionChange(
                        if (findLastVisibleItemPosition >= galleryPosition) 1 else 0
                    )
                }

            }
        })
    }

    // Section 0 means the rows above the gallery and section 1 means the gallery row and
    // everything after it. scrollToSection uses the same numbering.
    interface SectionChangeListener {
        fun onSectionChange(section: Int)
    }

    private var sectionChangeListener: SectionChangeListener? = null

    fun setSectionChangeListener(listener: SectionChangeListener?) {
        sectionChangeListener = listener
    }

    private fun initListener() {
        // A vote tap only acts when the row holds an ItemSuggestion. A comment or reply tap opens
        // the input dialog with the tapped Comment as its target, or with null when the row's item
        // is not a Comment.
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                i: Int
            ) {
                when (view.id) {
                    R.id.iv_vote -> {
                        logEvent("UnknownDetail_Vote")
                        ((adapter.data[i] as? BaseMultiEntity)?.item as? ItemSuggestion)?.apply {
                            vm.voteSuggestionName(this)
                        }
                    }
                    com.zaldanor.picturefish.R.id.tv_comment, R.id.tv_reply -> {
                        logEvent("Detail_Comment")
                        showCommentInputDialog(item.itemId, (adapter.data[i] as? BaseMultiEntity)?.item as? Comment)
                    }
                }
            }
        })
        // Only comment rows show the popup. Copy is always offered. Delete is offered only when
        // the signed-in user wrote the comment and its id is positive. Returning true consumes
        // every long press, including those on rows that show nothing.
        adapter.setOnItemChildLongClickListener(object :
            BaseQuickAdapter.OnItemChildLongClickListener {
            override fun onItemChildLongClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                i: Int
            ): Boolean {
                val data = adapter.data[i]
                if (data is BaseMultiEntity && data.itemType == InfoItemAdapter.TYPE_COMMENT_ITEM) {
                    val comment = data.item as Comment
                    val itemView = view.findViewById<TextView>(R.id.tv_comment)
                    val menu = PopupMenu(activity, itemView)
                    menu.menu.add(0, R.id.copy, 0, R.string.text_copy)
                    if (AppViewModel.instance.user.value?.userId == comment.user.userId && comment.commentId!! > 0)
                        menu.menu.add(0, R.id.delete, 0, R.string.text_delete)
                    menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {
                            when (item.itemId) {
                                R.id.copy -> {
                                    // Without a context the click returns false and nothing is
                                    // copied.
                                    StringUtil.copy(context ?: return false, comment.content)
                                    return true
                                }
                                R.id.delete -> {
                                    vm.cancelComment(comment)
                                    return true
                                }
                            }
                            return false
                        }

                    })
                    menu.show()
                }
                return true
            }
        })
    }

    // All three observers are tied to viewLifecycleOwner. A successful add only shows a toast.
    // Successful comment or suggestion loads call initData, which reads vm.comments and
    // vm.suggestions rather than the delivered list.
    private fun addSubscription() {
        vm.getObservable(AddCommentMessage::class.java).observe(
            viewLifecycleOwner,
            object : Observer<Resource<AddCommentMessage>> {
                override fun onChanged(t: Resource<AddCommentMessage>) {
                    Log.d(this@SummaryFragment.javaClass.simpleName, "AddCommentMessage onReceived")
                    ResponseUtil.handleResult(t, object : DefaultResponseHandler<AddCommentMessage?>() {
                        override fun success(data: AddCommentMessage?) {
                            super.success(data)
                            ToastUtils.showShort(R.string.msg_comment_sucess)
                        }
                    })
                }
            })
        vm.getListObservable(Comment::class.java).observe(
            viewLifecycleOwner,
            object : Observer<Resource<List<Comment>>> {
                override fun onChanged(t: Resource<List<Comment>>) {
                    ResponseUtil.handleResult(t, object : DefaultResponseHandler<List<Comment>?>() {
                        override fun success(data: List<Comment>?) {
                            super.success(data)
                            initData()
                        }
                    })
                }
            })
        vm.getListObservable(ItemSuggestion::class.java).observe(
            viewLifecycleOwner,
            object :
                Observer<Resource<List<ItemSuggestion>>> {
                override fun onChanged(t: Resource<List<ItemSuggestion>>) {
                    ResponseUtil.handleResult(t, object : DefaultResponseHandler<List<ItemSuggestion>?>() {
                        override fun success(data: List<ItemSuggestion>?) {
                            super.success(data)
                            initData()
                        }
                    })
                }
            })
    }

    // The base rows come from one of two builders. Unconfirmed items get vote rows; confirmed ones
    // get the detail sections. When the community feature is on and the fragment is not in info
    // mode, comment rows follow: a title row carrying the count, then one row per comment. For
    // example, 2 comments give a title with 2 plus two rows, and 0 comments give a title with 0
    // plus the empty row.
    fun initData() {
        val data = if (item.status != item.STATUS_CONFIRM) {
            initUnknownData()
        } else {
            initKnownData()
        }
        if (AppViewModel.hasCommunity && !fromInfo) {
            val comments = vm.comments
            data.add(BaseMultiEntity(InfoItemAdapter.TYPE_COMMENT_TITLE, comments.size))
            comments.forEach {
                data.add(BaseMultiEntity(InfoItemAdapter.TYPE_COMMENT_ITEM, it))
            }
            if (comments.isEmpty()) {
                data.add(BaseMultiEntity(InfoItemAdapter.TYPE_COMMENT_EMPTY))
            }
        }
        // Rows pass as the same item only if the base check agrees. Comment rows must also share a
        // commentId and vote rows a flowerName, so such rows are updated in place rather than
        // replaced. Every other row type matches whenever the base check does.
        adapter.setNewDiffData(object :
            BaseMultiEntity.BaseMultiDiffCallback(data) {
            override fun areItemsTheSame(

                oldItem: BaseMultiEntity,
                newItem: BaseMultiEntity
            ): Boolean {
                var res = super.areItemsTheSame(oldItem, newItem)
                if (res)
                    res = when (oldItem.itemType) {
                        InfoItemAdapter.TYPE_COMMENT_ITEM -> (oldItem.item as Comment).commentId == (newItem.item as Comment).commentId
                        InfoItemAdapter.TYPE_VOTE_ITEM -> (oldItem.item as ItemSuggestion).flowerName == (newItem.item as ItemSuggestion).flowerName
                        else -> true
                    }
                return res
            }
        })
    }

    // The row order is flower images, one row per harm entry, description, scientific names, then
    // gallery. Because the gallery comes last, scroll section 1 also covers the comment rows
    // appended after it.
    private fun initKnownData(): MutableList<BaseMultiEntity> {
        val data = mutableListOf<BaseMultiEntity>()
        flowerImages?.let {
            data.add(BaseMultiEntity(InfoItemAdapter.TYPE_FLOWER_IMAGE, it))
        }
        item.harmInfo?.run {
            data.addAll(map { BaseMultiEntity(InfoItemAdapter.TYPE_HARM_INFO, it) })
        }
        // 描述
        if (!item.desc.isNullOrEmpty() && !item.latin.isNullOrEmpty()) {
            val flowerDescription = FlowerDescription()
            flowerDescription.value = item.desc
            flowerDescription.sourceUrl = item.wikiUrl
            data.add(BaseMultiEntity(InfoItemAdapter.TYPE_ITEM_DESCRIPTION, flowerDescription))
        }
        // 名称信息
        val scientificModel = ScientificModel(item)
        if (!scientificModel.scientificItemModels.isNullOrEmpty()) {
            data.add(BaseMultiEntity(InfoItemAdapter.TYPE_SCIENTIFIC_ITEM, scientificModel))
        }

        val gallery = item.gallery
        if (!gallery.isNullOrEmpty())
            data.add(BaseMultiEntity(InfoItemAdapter.TYPE_GALLERY, item.gallery))
        return data
    }

    // The vote title row appears only when there is at least one suggestion, so an empty or null
    // list yields no rows.
    private fun initUnknownData(): MutableList<BaseMultiEntity> {
        val data = mutableListOf<BaseMultiEntity>()
        vm.suggestions.let {
            if (!it.isNullOrEmpty()) {
                data.add(BaseMultiEntity(InfoItemAdapter.TYPE_VOTE_TITLE))
                it.forEach {
                    data.add(BaseMultiEntity(InfoItemAdapter.TYPE_VOTE_ITEM, it))
                }
            }
        }
        return data
    }

    // Nothing happens while the fragment is not added or the list is empty. Section 1 targets the
    // first gallery row and any other value targets row 0. With no gallery row, indexOfFirst gives
    // -1 and the scroll is skipped. An offset of 0 puts the target row at the top.
    fun scrollToSection(section: Int) {
        if (isAdded && !adapter.data.isNullOrEmpty()) {
            val scrollIndex = if (section == 1) {
                adapter.data.indexOfFirst { it.itemType == InfoItemAdapter.TYPE_GALLERY }
            } else 0

            if (scrollIndex != -1) {
                (rv.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                    scrollIndex,
                    0
                )
            }
        }
    }

    // The itemId argument is ignored; the fragment's own item id is sent instead.
    override fun addComment(userId: Long?, itemId: Long?, commentId: Long?, imageList: MutableList<String>?, message: String?) {
        vm.addComment(userId, item.itemId, commentId, imageList, message)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_summary

    companion object {

        /**
         * The passed item is modified in place. desc is overwritten with the first value of the
         * first cms content tagged "Description", or with null when there is none. A null fromInfo
         * is stored as null, and Bundle.getBoolean then yields its default of false.
         */
        fun newInstance(
            item: Item,
            fromInfo: Boolean? = null,
            flowerImages: List<FlowerImage>? = null
        ): SummaryFragment {
            item.desc = item.cmsContents?.firstOrNull { it.tagName == "Description" }?.value?.getOrNull(0)
            return SummaryFragment().apply {
                arguments = bundleOf(
                    ARG_KEY_ITEM to item,
                    ARG_FROM_INFO to fromInfo,
                    ARG_FLOWER_IMAGES to flowerImages
                )
            }
        }

        /**
         * Info mode is forced on, which hides the comment rows. The images come from the name
         * info.
         */
        fun newInstance(
            flowerNameInfo: FlowerNameInfo
        ): SummaryFragment {
            val item = nameInfoToItem(flowerNameInfo)
            return newInstance(item, true, flowerNameInfo.flowerImages)
        }

        const val TAG = "SummaryFragment"
        const val ARG_KEY_ITEM = "arg_key_item"
        const val ARG_FROM_INFO = "arg_from_info"
        const val ARG_FLOWER_IMAGES = "arg_flower_images"

        /**
         * The copy is marked confirmed, so initData takes the known-data path. Comments are
         * cleared and the count is zeroed; no itemId is set.
         */
        private fun nameInfoToItem(nameInfo: FlowerNameInfo): Item {
            return Item().also {
                it.name = nameInfo.name
                it.wikiUrl = nameInfo.wikiUrl
                it.libKingdom = nameInfo.libKingdom
                it.kingdomAlias = nameInfo.kingdomAlias
                it.libPhylum = nameInfo.libPhylum
                it.phylumAlias = nameInfo.phylumAlias
                it.libClass = nameInfo.libClass
                it.classAlias = nameInfo.classAlias
                it.libOrder = nameInfo.libOrder
                it.orderAlias = nameInfo.orderAlias
                it.family = nameInfo.family
                it.familyAlias = nameInfo.familyAlias
                it.genus = nameInfo.genus
                it.genusAlias = nameInfo.genusAlias
                it.latin = nameInfo.latin
                it.nameAlias = nameInfo.nameAlias
                it.speciesAlias = nameInfo.speciesAlias
                it.comments = null
                it.commentCount = 0
                it.harmInfo = nameInfo.harmInfo
                it.gallery = nameInfo.gallery
                it.status = it.STATUS_CONFIRM
                it.layouts = nameInfo.layouts
                it.cmsContents = nameInfo.cmsContents
            }
        }
    }
}

package com.zaldanor.app.view.notice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.zaldanor.app.R
import com.zaldanor.app.common.BaseActivity
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.databinding.ActivityNoticeBinding
import com.zaldanor.app.ext.start
import com.zaldanor.app.view.detail.DetailActivity
import com.zaldanor.app.vm.notice.CommentsViewModel
import com.zaldanor.app.vm.notice.NoticeActivityViewModel
import com.zaldanor.app.vm.notice.NoticesViewModel
import com.mirivex.generatedAPI.api.message.GetMessagesMessage
import com.mirivex.generatedAPI.api.message.ReadMessagesMessage
import com.mirivex.generatedAPI.api.model.Message
import kotlinx.android.synthetic.main.activity_notice.*

class NoticeActivity : BaseActivity<ActivityNoticeBinding>() {

    private lateinit var vm: NoticeActivityViewModel
    lateinit var commentsViewModel: CommentsViewModel
    lateinit var noticesViewModel: NoticesViewModel
    private lateinit var commentsFragment: PageableListFragment<GetMessagesMessage, Message>
    private lateinit var noticesFragment: PageableListFragment<GetMessagesMessage, Message>

    override fun beforeCreate(savedInstanceState: Bundle?) {
        super.beforeCreate(savedInstanceState)
        vm = getViewModel(NoticeActivityViewModel::class.java)
        commentsViewModel = getViewModel(CommentsViewModel::class.java)
        noticesViewModel = getViewModel(NoticesViewModel::class.java)
        // A recreated activity keeps its pages, each found again by its view model.
        val pages = supportFragmentManager.fragments.filterIsInstance<MessageListFragment>()
        commentsFragment = pages.find { it.getViewModel() === commentsViewModel } ?: MessageListFragment(commentsViewModel)
        noticesFragment = pages.find { it.getViewModel() === noticesViewModel } ?: MessageListFragment(noticesViewModel)
    }

    override fun doCreateView(savedInstanceState: Bundle?) {
        initView()
        initListener()
        // Subscriptions are registered before either list starts loading.
        addSubscription()
        commentsViewModel.reload()
        noticesViewModel.reload()
    }

    private fun initView() {
        tbl.setupWithViewPager(vp)
        // With this behavior only the visible page is resumed; the other page's fragment stays
        // started, so resume-time work runs only for the current tab.
        val adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getPageTitle(position: Int): CharSequence? {
                // Position 0 is comments and any other position is notices. This must agree with
                // getItem and getCount.
                return getString(if (position == 0) R.string.notification_text_tab_comments else R.string.notification_text_tab_notice)
            }

            override fun getItem(position: Int): Fragment {
                return if (position == 0) commentsFragment else noticesFragment
            }

            override fun getCount(): Int {
                return 2
            }
        }
        vp.adapter = adapter
        // Custom tab views are set only after the adapter is attached, because the tabs are built
        // from the adapter. getTabAt returns null for a tab that does not exist.
        for (i in 0 until adapter.count) {
            val customView = LayoutInflater.from(context).inflate(R.layout.layout_item_tab, null)
            customView.findViewById<TextView>(R.id.tv_title).text = adapter.getPageTitle(i)
            tbl.getTabAt(i)?.customView = customView
        }
        commentsFragment.emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty, null)
        commentsFragment.emptyView?.let {
            it.findViewById<TextView>(R.id.tv)?.setText(R.string.text_no_comment_yet)
        }
        noticesFragment.emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty, null)
        noticesFragment.emptyView?.let {
            it.findViewById<TextView>(R.id.tv)?.setText(R.string.text_no_notification_yet)
        }
    }

    private fun initListener() {
        toolbar.setNavigationOnClickListener { back() }
        // The position indexes dataList directly, so the adapter's items must map one-to-one to
        // the view model's list.
        commentsFragment.getAdapter().setOnItemClickListener { _, _, position ->
            val message = commentsViewModel.dataList[position]
            // Marking the message read is local only. The payload lets the row rebind partially,
            // and the server-side read is sent later by back().
            message.isRead = true
            commentsFragment.getAdapter().notifyItemChanged(position, "payload_readied")
            val itemId = message.item.itemId
            val authKey = message.item.authKey
            val bundle = bundleOf(
                "arg_key_item_id" to itemId,
                "arg_key_auth_key" to authKey,
                "arg_image_url" to (message.item.thumbnail ?: message.item.picUrl)
            )
            start(DetailActivity::class.java, bundle, null)
        }
        noticesFragment.getAdapter().setOnItemClickListener { _, _, position ->
            val message = noticesViewModel.dataList[position]
            message.isRead = true
            noticesFragment.getAdapter().notifyItemChanged(position, "payload_readied")
            val itemId = message.item.itemId
            val authKey = message.item.authKey
            val bundle = bundleOf(
                "arg_key_item_id" to itemId,
                "arg_key_auth_key" to authKey,
                "arg_image_url" to (message.item.thumbnail ?: message.item.picUrl)
            )
            start(DetailActivity::class.java, bundle, null)
        }
        vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Selecting a tab hides its dot. A later unreadCount change can show the notices dot
            // again.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                tbl.getTabAt(position)?.let {
                    it.customView?.let {
                        it.findViewById<ImageView>(R.id.iv_dot)?.visibility = View.GONE
                    }
                }
            }
        })
    }

    private fun addSubscription() {
        noticesViewModel.unreadCount.observe(this, Observer { count ->
            tbl.getTabAt(1)?.let {
                it.customView?.let {
                    it.findViewById<ImageView>(R.id.iv_dot)?.run {
                        // A null count counts as 0 and hides the dot.
                        visibility = if ((count ?: 0) > 0) View.VISIBLE else View.GONE
                    }
                }
            }
        })

        vm.getObservable(ReadMessagesMessage::class.java).observe(this, Observer {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<ReadMessagesMessage>() {})
        })

        commentsViewModel.getObservable(GetMessagesMessage::class.java).observe(this, Observer {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<GetMessagesMessage>() {
                override fun success(data: GetMessagesMessage?) {
                    super.success(data)
                    // Only the first page updates unreadCount, so loading more pages never changes
                    // the badge.
                    if (commentsViewModel.page == 0) {
                        commentsViewModel.unreadCount.value = data?.notReadNoticeCount
                    }
                }
            })

        })

        noticesViewModel.getObservable(GetMessagesMessage::class.java).observe(this, Observer {
            ResponseUtil.handleResult(it, object : DefaultResponseHandler<GetMessagesMessage>() {
                override fun success(data: GetMessagesMessage?) {
                    super.success(data)
                    if (noticesViewModel.page == 0) {
                        noticesViewModel.unreadCount.value = data?.notReadNoticeCount
                    }
                }
            })
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_notice
    }

    // System back and the toolbar arrow both go through back(), so readMessages is sent on either
    // exit.
    override fun onBackPressed() {
        back()
    }

    private fun back() {
        vm.readMessages()
        finish()
    }
}

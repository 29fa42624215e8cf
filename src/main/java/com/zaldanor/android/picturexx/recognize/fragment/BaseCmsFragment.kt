/*
 * An abstract fragment base that shows CMS content in a RecyclerView, with a toolbar at the top
 * and a bar of action buttons at the bottom. doCreateView routes system back to goBack and then
 * wires the toolbar, the list and the bottom buttons. Each button logs an event built on the
 * subclass's getBasicBundle and then calls a hook the subclass implements: goBack, retake, share
 * or doSave. As the list scrolls, the listener fades the toolbar in and keeps currentItemTitle set
 * to the entry under the toolbar, which showMenuDialog passes to its dialog.
 * setRVItemClickListener attaches JavaScript click, load-finish and load-failure handlers to the
 * list's web-view item.
 */
package com.zaldanor.android.picturexx.recognize.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldanor.android.cms.base.CmsMultiEntity
import com.zaldanor.android.cms.listener.ClickListener
import com.zaldanor.android.cms.listener.CmsLinkClickListener
import com.zaldanor.android.cmsui.CmsFactory
import com.zaldanor.android.cmsui.entity.WebViewItem
import com.zaldanor.android.cmsui.model.JsData
import com.zaldanor.android.cmsui.model.JsFeedbackParam
import com.zaldanor.android.cmsui.model.JsPageParam
import com.zaldanor.android.cmsui.model.JsPoemParam
import com.zaldanor.android.core.app.AppContext
import com.zaldanor.android.core.data.logEventBundleOf
import com.zaldanor.android.core.ext.setSingleClickListener
import com.zaldanor.android.core.route.webview.WebViewOpenRequest
import com.zaldanor.android.picturexx.recognize.DetailActivity
import com.zaldanor.android.picturexx.recognize.R
import com.zaldanor.android.picturexx.recognize.dialog.CmsFeedBackDialog
import com.zaldanor.android.picturexx.recognize.dialog.CmsMenuDialog
import com.zaldanor.android.picturexx.recognize.utils.CmsWebJsClickUtil
import com.zaldanor.android.picturexx.recognize.vm.BaseCmsViewModel
import com.zaldanor.base.fragment.BaseFragment
import com.zaldanor.base.utils.StatusBarUtil
import com.zaldanor.component.generatedAPI.kotlinAPI.cms.CmsTag
import com.zaldanor.utils.app.ResUtils
import com.zaldanor.utils.stability.LogUtils
import kotlinx.android.synthetic.main.fragment_base_cms.*
import kotlin.math.abs

abstract class BaseCmsFragment<T : ViewDataBinding> : BaseFragment<T>() {
    /**
     * The layout is fixed and final, so every subclass inflates fragment_base_cms and can rely on
     * the synthetic view references used below.
     */
    final override fun getLayoutId() = R.layout.fragment_base_cms

    /**
     * Created lazily on first access through BaseFragment's getSharedViewModel, not when the
     * fragment is constructed.
     */
    protected val vm: BaseCmsViewModel by lazy { getSharedViewModel(BaseCmsViewModel::class.java) }

    private var menuLogged = mutableSetOf<Int>()

    private var harmBundle: Bundle? = null

    /**
     * Title of the list entry currently under the toolbar. onScrolled and showMenuDialog both set
     * it, and it stays unchanged when the list has no child view.
     */
    protected var currentItemTitle: String? = null
    protected var suggestName: String? = null

    @CallSuper
    open fun addSubscriptions() {

    }

    protected open fun createWebView(
        url: String?,
        feedBackEnable: Boolean = false,
        downloadEnable: Boolean = true
    ): CmsMultiEntity? {
        // Returns null instead of building an entity when there is no URL or the fragment has no
        // context.
        if (url.isNullOrEmpty()) return null
        val context = this.context ?: return null
        // The subclass's getPageName is passed to the factory, so every web view created here is
        // tagged with that page name.
        return CmsFactory.createWebView(
            context,
            url,
            feedBackEnable,
            downloadEnable,
            pageName = getPageName()
        )
    }

    override fun doCreateView(savedInstanceState: Bundle?) {
        // Registering with this fragment as the lifecycle owner makes the callback active only
        // while the fragment is started. Because it is enabled, back presses go to goBack rather
        // than the default back handling.
        activity?.onBackPressedDispatcher?.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    goBack()
                }
            })

        // All three init methods use synthetic view references, so the layout's views must exist
        // by this point.
        initToolbar()
        initRV()
        initListener()
    }

    protected abstract fun getPageName(): String

    protected abstract fun retake()

    protected abstract fun goBack()

    protected open fun onReplyComment(position: Int) {

    }

    private fun feedbackClick(jsFeedbackParam: JsFeedbackParam) {
        // Shows the dialog only when the fragment is attached to an activity. The like and dislike
        // callback does nothing.
        if (activity != null) {
            CmsFeedBackDialog(jsFeedbackParam).apply {
                setLikeListener(object : CmsFeedBackDialog.LikeOrDisLikeClickListener {
                    override fun onClick(isLike: Boolean) {
                    }
                })
            }.show(this.childFragmentManager, "cms_feedback_dialog")
        }
    }


    protected open fun onResultItemSelect(position: Int) {}

    protected open fun setRVItemClickListener() {
        // 21 is the CMS item type holding the web view content
        val webViewItem = rv.getItemByType(21)?.item as? WebViewItem
        // If the type-21 item is absent or is not a WebViewItem, the safe calls attach no
        // listeners at all.
        webViewItem?.setItemClick(object :
            ClickListener<JsData> {
            private fun poemDownloadClick(jsPoemParam: JsPoemParam) {

            }

            private fun subPageClick(jsPageParam: JsPageParam, t: JsData) = (activity)?.run {
                CmsWebJsClickUtil.linkClick(this, t)
            }

            // Flags are checked in this order, so data that is both an image and feedback is
            // handled as an image. If the parameter does not cast to the expected type, the click
            // does nothing.
            override fun onClick(view: View, t: JsData) {
                if (t.isImage) {
                    CmsWebJsClickUtil.imageClick(t)
                } else if (t.isFeedback) {
                    (t.parameter as? JsFeedbackParam)?.let {
                        feedbackClick(it)
                    }
                } else if (t.isPage) {
                    (t.parameter as? JsPageParam)?.let {
                        subPageClick(it, t)
                    }
                } else if (t.isPoem) {
                    (t.parameter as? JsPoemParam)?.let {
                        poemDownloadClick(it)
                    }

                } else if (t.isLearnMore) {

                }
            }

        })
        webViewItem?.setLoadFinisListener(object : ClickListener<Any?> {
                override fun onClick(view: View, t: Any?) {
                    webLoadFinish()
                }

            })
        webViewItem?.setLoadFailedListener(object : ClickListener<Any?> {
                override fun onClick(view: View, t: Any?) {
                    // When the web content fails to load, its item is removed from the list so no
                    // empty web view is left in it.
                    rv.removeItem(21)
                }
            })
    }


    protected open fun onRVScrollStateChangeListener(state: Int) {
    }

    private fun initListener() {
        ll_retake.setSingleClickListener(600) {
            logCmsEvent("flow_bottom_retake")
            retake()
        }
        ll_save.setSingleClickListener(600) {
            // Unlike the other buttons, save logs no event here and leaves any logging to doSave.
            doSave()
        }

        ll_share.setSingleClickListener(600) {
            logCmsEvent("flow_button_share")
            share()
        }
        ll_menu.setSingleClickListener(600) {
            logCmsEvent("flow_bottom_menu")
            showMenuDialog()
        }
    }


    /**
     * Twice the x96 dimension: the scroll distance over which the toolbar fades from transparent
     * to opaque.
     */
    val toolbarScrollHeight = ResUtils.getDimension(R.dimen.x96) * 2

    protected abstract fun getBasicBundle(): Bundle


    private fun initRV() {
        rv.layoutManager = LinearLayoutManager(context)
        val layoutManager = rv.layoutManager as LinearLayoutManager

        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // This copy shadows the outer property, and onScrolled reads this one.
            val toolbarScrollHeight = ResUtils.getDimension(R.dimen.x96) * 2

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    onRVScrollStateChangeListener(newState)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val firstPositon = layoutManager.findFirstVisibleItemPosition()
                if (firstPositon < 0) {
                    return
                }
                // Once the first visible item is past position 0, alpha stays at 1 and the toolbar
                // is fully shown. Example: with a fade height of 192 px and the first child at y =
                // -96, the alpha is 96 / 192 = 0.5.
                var scrollAlpha = 1F
                if (firstPositon == 0 && layoutManager.getChildAt(0) != null) {
                    layoutManager.getChildAt(0)?.let {
                        scrollAlpha = abs(it.y) / toolbarScrollHeight
                    }

                }

                toolbar.alpha = scrollAlpha
                // The title is clickable only when the toolbar is fully opaque. The floating
                // background icons fade in the opposite direction.
                tv_menu_title.isClickable = scrollAlpha >= 1F
                iv_toolbar_back_bg.alpha = 1 - scrollAlpha
                iv_toolbar_retake_bg.alpha = 1 - scrollAlpha

                layoutManager.getChildAt(0)?.run {
                    // If the first child's bottom edge (height + y) is at or above the toolbar's
                    // bottom, that child is hidden behind the toolbar, so the next position is
                    // used. Example: height 300, y -250 gives a bottom of 50, which is at most a
                    // toolbar height of 120, so the result is firstPositon + 1.
                    val itemPosition =
                        if (this.height + this.y <= (toolbar?.height ?: 0)) firstPositon + 1 else firstPositon
                    // The position is clamped to the last index. With an empty list this gives -1,
                    // and getOrNull then returns null.
                    val realPositon =
                        if (itemPosition > rv.layoutDataList.size - 1) rv.layoutDataList.size - 1 else itemPosition
                    val item = rv.layoutDataList.getOrNull(realPositon)
                    currentItemTitle = item?.title
                }
            }

        })

        rv.setCmsLinkClickListener(object :
                CmsLinkClickListener {
                override fun click(link: String) {
                    try {
                        // Any link starting with "http", which includes "https", opens in a web
                        // view and logs wiki_link_click.
                        if (link.startsWith("http")) {
                            logEvent("wiki_link_click")
                            WebViewOpenRequest(link, "").post()
                        } else if (link.startsWith("#")) {
                            val linkName = link.substring(1)
                            // "#name" scrolls to the first entry whose item is a CmsTag with that
                            // tagName, aligned to the very top without the toolbar offset. Links
                            // with no matching tag, or with none of the three prefixes, are
                            // ignored.
                            val position = rv.layoutDataList.indexOfFirst {
                                (it.item as? CmsTag)?.tagName == linkName
                            }
                            if (position >= 0) {
                                layoutManager.scrollToPositionWithOffset(
                                    position,
                                    0
                                )
                            }
                        } else if (link.startsWith("UID:")) {
                            // Everything after the four-character "UID:" prefix is passed as the
                            // CMS name id to DetailActivity.
                            val linkName = link.substring(4)
                            DetailActivity.startByCmsNameId(context, linkName)
                        }
                    } catch (e: Exception) {
                        // Errors from handling any link are swallowed, and their stack trace is
                        // logged only in debug mode.
                        if (AppContext.isDebugMode()) LogUtils.e(Log.getStackTraceString(e))
                    }
                }
            })
    }

    private fun logCmsEvent(event: String, bundle: Bundle? = null) {
        // getBasicBundle is called on every event. putAll lets keys in the extra bundle replace
        // basic keys that have the same name.
        val basic = getBasicBundle()
        bundle?.let {
            basic.putAll(it)
        }
        logEvent(event, basic)
    }

    @Deprecated(message = "Since no Menu will be popped up")
    private fun onMenuSelect(title: String) {
        val position = rv.layoutDataList.indexOfFirst { it.title == title }
        // The entry is scrolled to sit just below the toolbar, offset by the toolbar's height, or
        // 0 when there is no toolbar.
        if (position >= 0) {
            (rv.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                position,
                toolbar?.height ?: 0
            )
        }
    }

    @Deprecated(message = "Since no Menu will be popped up")
    private fun showMenuDialog() {
        val layoutManager = rv.layoutManager as LinearLayoutManager
        val firstPositon = layoutManager.findFirstVisibleItemPosition()
        if (firstPositon < 0) return

        // The current title is recomputed with the same rule as onScrolled, so it reflects the
        // list's position even when no scroll event has fired since the last change.
        layoutManager.getChildAt(0)?.run {
            val itempoition =
                if (this.height + this.y <= (toolbar?.height ?: 0)) firstPositon + 1 else firstPositon
            val realPositon =
                if (itempoition > rv.layoutDataList.size - 1) rv.layoutDataList.size - 1 else itempoition
            val item = rv.layoutDataList.getOrNull(realPositon)
            currentItemTitle = item?.title
        }
        rv.indexData?.let {
            // The open event is logged whenever index data exists, but the dialog is shown only
            // when a current title is also known.
            logCmsEvent("flow_menu_open")
            currentItemTitle?.let { title ->
                val dialog =
                    CmsMenuDialog.newInstance(it, title)
                dialog.setListener(object :
                    CmsMenuDialog.Listener {
                    override fun onSelect(menu: String) {
                        onMenuSelect(menu)
                        // onMenuSelect scrolls first, then the selection is logged with the chosen
                        // menu string under the "value" key.
                        logCmsEvent("flow_menu_select_item", logEventBundleOf("value" to menu))
                    }

                    override fun onDismiss() {
                        logCmsEvent("flow_menu_close")
                    }
                })
                dialog.show(childFragmentManager, "cms_menu_dialog")
            }
        }
    }

    protected abstract fun share()

    protected open fun webLoadFinish() {}

    protected abstract fun doSave()


    private fun initToolbar() {
        iv_toolbar_back_bg.setSingleClickListener {
            logCmsEvent("flow_top_back")
            goBack()
        }
        iv_toolbar_back_fg.setSingleClickListener {
            logCmsEvent("flow_top_back")
            goBack()
        }
        iv_toolbar_retake_bg.setSingleClickListener {
            logCmsEvent("flow_top_retake")
            retake()
        }
        iv_toolbar_retake_fg.setSingleClickListener {
            logCmsEvent("flow_top_retake")
            retake()
        }
        (iv_toolbar_back_bg.layoutParams as ConstraintLayout.LayoutParams).topMargin =
            StatusBarUtil.getStatusBarHeight() + ResUtils.getDimension(R.dimen.x11).toInt()
        iv_toolbar_back_bg.requestLayout()

        (iv_toolbar_retake_bg.layoutParams as ConstraintLayout.LayoutParams).topMargin =
            StatusBarUtil.getStatusBarHeight() + ResUtils.getDimension(R.dimen.x11).toInt()
        iv_toolbar_retake_bg.requestLayout()
    }
}

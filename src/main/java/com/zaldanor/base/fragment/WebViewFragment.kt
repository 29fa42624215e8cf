/*
 * Shows a web page inside a fragment through AgentWeb, with a toolbar holding a title and a back
 * button. Arguments supplied by the companion open() are read in doCreateView, which builds the
 * AgentWeb instance and loads the URL. Pause, resume and view destruction are passed on to
 * AgentWeb's web lifecycle, and key events go to AgentWeb. A title passed in as an argument always
 * wins over the page's own title.
 */
package com.zaldanor.base.fragment

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.PopupMenu
import com.zaldanor.base.R
import com.zaldanor.base.databinding.FragmentCommonWebBinding
import com.zaldanor.base.widget.FixedWebView
import com.zaldanor.utils.app.ResUtils
import com.zaldanor.utils.stability.LogUtils
import com.just.agentweb.AgentWeb
import com.just.agentweb.FragmentKeyDown

class WebviewFragment : CommonFragment<FragmentCommonWebBinding>(), FragmentKeyDown {

    /**
     * Both hold "" until doCreateView reads them from the arguments.
     */
    private var url: String = ""
    private var title: String = ""

    private var mAgentWeb: AgentWeb? = null

    private var mPopupMenu: PopupMenu? = null

    private val mWebChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            LogUtils.d("onProgressChanged:" + newProgress + "  view:")
        }

        // Uses the page title only when no title argument was given. Titles longer than 20
        // characters are cut: a 25-character title shows its first 20 characters followed by
        // "...".
        override fun onReceivedTitle(view: WebView, title: String) {
            if (!TextUtils.isEmpty(this@WebviewFragment.title)) {
                return
            }

            var shownTitle = title
            if (!TextUtils.isEmpty(shownTitle)) {
                if (shownTitle.length > 20) {
                    shownTitle = shownTitle.substring(0, 20) + "..."
                }
            }
            binding.ntb.title = shownTitle
        }
    }

    override fun doCreateView(savedInstanceState: Bundle?) {
        arguments?.let {
            // A missing key or missing arguments leave the value as "".
            url = it.getString(EXTRA_KEY_URL) ?: ""
            title = it.getString(EXTRA_KEY_TITLE) ?: ""
        }

        binding.ntb.title = title
        binding.ntb.setNavigationIcon(R.drawable.arrow_back_black)
        binding.ntb.setNavigationOnClickListener {
            // back() returning false means AgentWeb had no page history to step back through, so
            // the activity handles it instead. While mAgentWeb is still null, null == false is
            // false and the click does nothing.
            if (mAgentWeb?.back() == false) {
                activity?.onBackPressed()
            }
        }
        mAgentWeb = AgentWeb.with(this) //传入AgentWeb的父控件。
            .setAgentWebParent(binding.llContainer, LinearLayout.LayoutParams(-1, -1))
            .setIndicatorColorWithHeight(ResUtils.getColor(R.color.Theme), 2)
            .setWebChromeClient(mWebChromeClient)
            .setWebView(FixedWebView(activity))
            .createAgentWeb()
            .ready()
            .go(url)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_common_web

    override fun onPause() {
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }


    override fun onDestroyView() {
        mAgentWeb?.webLifeCycle?.onDestroy()
        super.onDestroyView()
    }

    override fun onFragmentKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returns true only when AgentWeb reports it consumed the key. A null mAgentWeb yields
        // false.
        return mAgentWeb?.handleKeyEvent(keyCode, event) == true
    }

    companion object {
        const val EXTRA_KEY_URL = "__extra_key_url"
        const val EXTRA_KEY_TITLE = "__extra_key_title"

        /**
         * Launches this fragment with url and title stored under the two keys that doCreateView
         * reads.
         */
        fun open(
            activity: Activity,
            url: String,
            title: String,
            headers: Bundle? = null,
            enableBilling: Boolean = false,
            enableCache: Boolean = false
        ) {
            FragmentHelper.open(WebviewFragment::class.java)
                .put(EXTRA_KEY_URL, url)
                .put(EXTRA_KEY_TITLE, title)
                .launch(activity)
        }
    }
}

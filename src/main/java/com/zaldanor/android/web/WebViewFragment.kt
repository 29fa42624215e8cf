/*
 * Shows one web page in a container screen and links that page to the app. The page can call the
 * app through a JavaScript bridge named "App", and the app can supply files for the page's file
 * picker. `open` packs the launch arguments into the screen's arguments. `doCreateView` reads them
 * back in `initData` before it builds the toolbar and the WebView, because both read the fields
 * that `initData` fills. Page loads are timed from `startLoadTime` and logged with the target URL.
 * In billing mode the fragment also posts route requests when it opens, when the user presses back
 * and when it is destroyed, and it finishes itself on certain activity results.
 */
package com.zaldanor.android.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

import com.zaldanor.android.core.app.AppContext
import com.zaldanor.android.core.data.logEventBundleAdd
import com.zaldanor.android.core.data.logEventBundleOf
import com.zaldanor.android.core.ext.finish
import com.zaldanor.android.core.route.guide.BillingH5VipCloseBackRequest
import com.zaldanor.android.core.route.guide.BillingH5VipOpenRequest
import com.zaldanor.android.core.route.guide.BillingUICloseRequest
import com.zaldanor.android.core.route.guide.GuideBillingInitRequest
import com.zaldanor.android.core.route.guide.GuideCloseRequest
import com.zaldanor.android.core.route.webview.JsInterfaceRequest
import com.zaldanor.android.ui.base.BackEventResolver
import com.zaldanor.android.ui.base.BaseFragment
import com.zaldanor.android.ui.base.ContainerActivity
import com.zaldanor.android.ui.base.FixedWebView
import com.zaldanor.android.web.model.JsData
import com.zaldanor.utils.stability.LogUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

class WebViewFragment : BaseFragment(), BackEventResolver {

    companion object {
        private const val TAG = "WebViewFragment"
        /**
         * The argument keys used here must match the ones `initData` reads. Callers that pass only
         * the activity, URL and title get no extra headers, billing off and cache off.
         */
        fun open(
            activity: Activity,
            url: String,
            title: String,
            headers: Bundle? = null,
            enableBilling: Boolean = false,
            enableCache: Boolean = false,
        ) {
            ContainerActivity.open(WebViewFragment::class.java)
                .put("arg_url", url).put("arg_title", title).put("arg_headers", headers)
                .put("arg_is_billing", enableBilling)
                .put("arg_enable_cache", enableCache)
                .launch(activity)
        }
    }

    /**
     * Billing mode hides the nav bar, posts the billing route requests, handles activity results
     * and takes over the back key.
     */
    private var enableBilling: Boolean = false

    private val map = mutableMapOf<String, String>()

    private val closeExtraParamNoSurvey = "no_survey"
    /**
     * Starts empty. It becomes `no_survey` when request code 72, 80 or 81 comes back with
     * RESULT_OK.
     */
    private var closeExtraParam: String = ""

    /**
     * A missing title or URL becomes an empty string, and a missing flag reads as false. With no
     * arguments at all, every field keeps its default.
     */
    private fun initData() {
        map.clear()
        arguments?.let { bundle ->
            title = bundle.getString("arg_title") ?: ""
            url = bundle.getString("arg_url") ?: ""
            headers = bundle.getBundle("arg_headers")
            enableBilling = bundle.getBoolean("arg_is_billing")
            enableCache = bundle.getBoolean("arg_enable_cache")
        }
    }

    private var title: String = ""
    private var url: String = ""
    private var headers: Bundle? = null
    private var enableCache: Boolean = false

    /**
     * In billing mode the nav bar is gone, so the user can only leave through the back key, which
     * `resolveBackEvent` handles.
     */
    private fun initToolbar() {
        val navBar: View = requireView().findViewById(R.id.nav_bar)
        navBar.visibility = if(enableBilling) View.GONE else View.VISIBLE
        val toolbar = navBar.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        toolbar.title = title
        toolbar.setNavigationIcon(R.drawable.arrow_back_24)
        toolbar.setNavigationOnClickListener {
            logWebViewEvents("webview_close")
            finish()
        }
    }

    /**
     * Set once, just before the first `loadUrl`. Each logged "time" is the current time minus this
     * value. For example, a start at 1000 ms and a finish at 1450 ms logs 450. Later pages in the
     * same WebView are also timed from this first start.
     */
    private var startLoadTime = 0L

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        WebView.setWebContentsDebuggingEnabled(false)
        val webView: FixedWebView = requireView().findViewById(R.id.webView)
        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.blockNetworkImage = false
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.allowFileAccess = true
        webSettings.databaseEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.domStorageEnabled = true
        webSettings.setSupportZoom(false)
        webSettings.setAppCacheEnabled(enableCache)
        // With the cache on, a stored copy is used before the network. With it off, every load
        // goes to the network.
        webSettings.cacheMode = if (enableCache) WebSettings.LOAD_CACHE_ELSE_NETWORK else WebSettings.LOAD_NO_CACHE
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView.webViewClient = object : WebViewClient() {

            // Cancels a load over a certificate error and tells the user why.
            private fun handleReceivedSslError(handler: SslErrorHandler, error: SslError) {
                // The load is cancelled before the message is built. It stays cancelled even when
                // no activity is attached, and in that case no dialog is shown.
                handler.cancel()
                val message = StringBuilder()
                when (error.primaryError) {
                    SslError.SSL_NOTYETVALID ->
                        message.append("The certificate is not yet valid.")
                    SslError.SSL_EXPIRED ->
                        message.append("The certificate has expired.")
                    SslError.SSL_IDMISMATCH ->
                        message.append("The certificate hostname mismatch.")
                    SslError.SSL_UNTRUSTED ->
                        message.append("The certificate authority is not trusted.")
                    else ->
                        message.append("SSL certificate error.")
                }
                message.append(" The page was not loaded.")
                activity?.let {
                    with(AlertDialog.Builder(it)) {
                        setTitle("SSL Certificate Error")
                        setMessage(message.toString())
                        setPositiveButton(R.string.text_continue, null)
                        create().show()
                    }
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                Log.i(TAG, "onPageFinished")
                // This fires for every page that finishes loading, not only the first one.
                logWebViewEvents(
                    "webview_load_finish",
                    logEventBundleOf("time" to (System.currentTimeMillis() - startLoadTime))
                )
            }


            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only failures of the main document are logged. Failed images, scripts and other
                // sub-resources are ignored.
                if(request?.isForMainFrame == true) {
                    logWebViewEvents(
                        "webview_load_failed",
                        logEventBundleOf("time" to (System.currentTimeMillis() - startLoadTime)).let {
                            // The error code is added only on API 23 and later. On older versions
                            // the event carries only the target and the time.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && null != error?.errorCode) {
                                logEventBundleAdd(it, "code" to error.errorCode)
                            } else it
                        }
                    )
                }
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                if(request?.isForMainFrame == true) {
                    logWebViewEvents(
                        "webview_load_failed",
                        logEventBundleOf("time" to (System.currentTimeMillis() - startLoadTime)).let {
                            if(null != errorResponse?.statusCode) {
                                // Adds the HTTP status, for example 404 or 500, next to the
                                // elapsed time.
                                logEventBundleAdd(it, "code" to errorResponse.statusCode)
                            } else it
                        }
                    )
                }
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // If the handler or the error is null, no dialog is shown and the handler is not
                // touched.
                if (handler != null && error != null) {
                    handleReceivedSslError(handler, error)
                }
            }

            override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
                Log.i(TAG, "onScaleChanged. oldScale: $oldScale, newScale: $newScale")
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.i(TAG, "url = $url")
                // A page of another origin than the one opened goes to the browser, away from the App bridge.
                val target = Uri.parse(url)
                val opened = Uri.parse(this@WebViewFragment.url)
                // Scheme and authority must both match. A link to the same host over plain http,
                // when the page was opened over https, still goes outside. Returning true keeps
                // the WebView from loading the link. `runCatching` drops the exception thrown when
                // no app can handle the intent.
                if (target.scheme != opened.scheme || target.authority != opened.authority) {
                    runCatching { startActivity(Intent(Intent.ACTION_VIEW, target)) }
                    return true
                }
                return false
            }
        }
        // Registered before `loadUrl`, so the bridge is in place from the first page.
        webView.addJavascriptInterface(JSInterface(), "App")
        webView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                Log.i(TAG, "onProgressChanged newProgress=$newProgress")
                // The safe call skips the update once the fragment's view is gone. The bar is
                // hidden at 100 and shown for any lower value.
                this@WebViewFragment.view?.findViewById<ProgressBar>(R.id.progress_bar)?.apply {
                    visibility = if(newProgress == 100) View.GONE else View.VISIBLE
                    progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // The app picks the files and answers with a JSON list of URIs.
                JsInterfaceRequest("js_open_file", url).subscribe({ result ->
                    val resultList = try {
                        // The answer must be a JSON array of strings. Anything else throws here
                        // and is treated as no selection.
                        Gson().fromJson<List<String>>(result, object : TypeToken<List<String>>() {}.type)
                    } catch (e: Exception) {
                        if (AppContext.isDebugMode()) {
                            LogUtils.e(Log.getStackTraceString(e))
                        }
                        null
                    }
                    val uriList = resultList?.map { Uri.parse(it) }
                    // An empty or unreadable list answers null, which the WebView treats as a
                    // cancelled pick. Every path calls `onReceiveValue` exactly once, because
                    // returning true promises the WebView a reply.
                    if(uriList != null && uriList.isNotEmpty()) {
                        filePathCallback.onReceiveValue(uriList.toTypedArray<Uri>())
                    } else {
                        filePathCallback.onReceiveValue(null)
                    }
                }, {
                    filePathCallback.onReceiveValue(null)
                })
                return true
            }
        }

        startLoadTime = System.currentTimeMillis()
        // With an empty URL nothing is loaded, and the start time is still recorded.
        if (url.isNotEmpty()) {
            val headerMap: MutableMap<String, String> = HashMap()
            headers?.let { bundle ->
                bundle.keySet()?.forEach { key ->
                    headerMap[key] = headers?.getString(key) ?: ""
                }
            }
            webView.loadUrl(url, headerMap)
        }
    }

    /**
     * Every event carries the page URL as "target". The extra bundle is merged afterwards, so its
     * keys replace "target" if they clash.
     */
    private fun logWebViewEvents(event: String, bd: Bundle? = null) {
        val reportBd = logEventBundleOf("target" to url)
        bd?.let {
            reportBd.putAll(it)
        }
        logEvent(event, reportBd)
    }

    /**
     * `initData` must run first. The open event, the billing requests and the views all depend on
     * the fields it fills.
     */
    override fun doCreateView(savedInstanceState: Bundle?) {
        initData()
        logWebViewEvents("webview_open")
        if(enableBilling) {
            GuideBillingInitRequest().post()
            BillingH5VipOpenRequest(url).post()
        }
        initToolbar()
        initWebView()
    }

    override fun getLayoutId(): Int {
        return R.layout.webview_fragment_web_view
    }

    override fun getLogPageName(): String {
        return "webview"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (enableBilling) {
            // For codes 72 and 80, RESULT_OK marks `no_survey` and passes OK to the caller. For
            // 81, OK is passed on whatever the result, but only RESULT_OK marks `no_survey`. In
            // every case the activity finishes unless it is already finishing.
            when(requestCode) {
                72, 80 -> {
                    if (resultCode == Activity.RESULT_OK) {
                        closeExtraParam = closeExtraParamNoSurvey
                        activity?.setResult(Activity.RESULT_OK)
                    }
                    activity?.apply {
                        if (!isFinishing) {
                            finish()
                        }
                    }
                }
                81 -> {
                    if (resultCode == Activity.RESULT_OK) {
                        closeExtraParam = closeExtraParamNoSurvey
                    }
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.apply {
                        if (!isFinishing) {
                            finish()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posted in `onDestroy`, so it follows any finish started from the toolbar, the back key
        // or an activity result.
        if (enableBilling) {
            GuideCloseRequest().post()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returning true tells the caller that back was consumed. In billing mode the fragment only
     * posts the close requests here and does not finish itself. Returning false lets the normal
     * back handling run.
     */
    override fun resolveBackEvent(): Boolean {
        if(enableBilling) {
            BillingH5VipCloseBackRequest(url).post()
            BillingUICloseRequest(72, "", "").post()
            return true
        }
        return false
    }

    /**
     * Pages reach these methods as `App.sendMessage` and `App.sendMessageSync`. Each takes a JSON
     * string that `JsData` splits into an action and a parameter. Messages without an action are
     * ignored.
     */
    inner class JSInterface {
        @JavascriptInterface
        fun sendMessage(data: String?) {
            // Bridge calls arrive off the UI thread, so the work is posted to the WebView's thread
            // before the request is built and posted.
            requireView().findViewById<FixedWebView>(R.id.webView).post(Runnable {
                if (data == null) {
                    return@Runnable
                }
                try {
                    val js = JsData(JSONObject(data))
                    val action = js.action
                    if(action != null) {
                        JsInterfaceRequest(action, js.parameter,
                            requireView().findViewById<FixedWebView>(R.id.webView)).post()
                    }
                } catch (e: Exception) {
                    if (AppContext.isDebugMode()) {
                        LogUtils.e(Log.getStackTraceString(e))
                    }
                }
            })
        }

        /**
         * Runs on the bridge thread and hands the request's result straight back to the calling
         * script. It returns null when the input is null, has no action, or fails to parse.
         */
        @JavascriptInterface
        fun sendMessageSync(data: String?): String?
        {
            if (data == null) {
                return null
            }
            try {
                val js = JsData(JSONObject(data))
                val action = js.action
                if(action != null) {
                    return JsInterfaceRequest(action, js.parameter, requireView().findViewById<FixedWebView>(R.id.webView)).toResult()
                }
                return null
            } catch (e: Exception) {
                if (AppContext.isDebugMode()) {
                    LogUtils.e(Log.getStackTraceString(e))
                }
                return null
            }
        }
    }
}

package com.zaldanor.base.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView the app's layouts and web page use; it may be made without a context at hand, as a
 * detached fragment's activity is null.
 */
class FixedWebView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null
) : WebView(context, attrs)

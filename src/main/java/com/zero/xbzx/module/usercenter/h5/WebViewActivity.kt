package com.zero.xbzx.module.usercenter.h5

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zero.hyzx.student.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.ui.TitleBarLayout

/**
 * A web page on the X5 WebView (extra "intent_key_for_web_view"), titled by "intent_title_for_web_view" or else by the
 * page's own title. The page reaches this Activity's @JavascriptInterface methods as window.android;
 * they run on a JS thread, so they hand work to [mHandler], whose messages come to [handleMessage].
 */
open class WebViewActivity : AppBaseActivity<BaseMvpView, DataBinder<*, *>>() {
    protected lateinit var mWebView: WebView
    protected val mHandler = Handler(Looper.getMainLooper()) { msg ->
        handleMessage(msg)
        true
    }
    private lateinit var titleView: TitleBarLayout

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        titleView = findViewById(R.id.titleView)
        titleView.leftIconView.setOnClickListener { onBackPressed() }
        val title = intent.getStringExtra("intent_title_for_web_view")
        titleView.centerTitleView.text = title
        mWebView = findViewById(R.id.webView)
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.domStorageEnabled = true
        mWebView.webViewClient = WebViewClient()
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, pageTitle: String?) {
                if (title.isNullOrEmpty()) mHandler.obtainMessage(MSG_PAGE_TITLE, pageTitle).sendToTarget()
            }
        }
        mWebView.addJavascriptInterface(this, "android")
        intent.getStringExtra("intent_key_for_web_view")?.let { mWebView.loadUrl(it) }
    }

    /** Work handed over from the page; here the page's title. */
    open fun handleMessage(msg: Message?) {
        if (msg?.what == MSG_PAGE_TITLE) titleView.centerTitleView.text = msg.obj as? String
    }

    override fun onBackPressed() {
        if (mWebView.canGoBack()) mWebView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        mWebView.destroy()
        super.onDestroy()
    }

    companion object {
        const val MSG_PAGE_TITLE = 1
    }
}

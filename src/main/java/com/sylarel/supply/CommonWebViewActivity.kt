/*
 * Shows one web page whose address arrives in the extras under "data". getExtras normalises the
 * address into mUrl, and setWebView reads it when it calls loadUrl, so getExtras must run before
 * initView. initView builds the toolbar and a WebView created in code, then adds the WebView to
 * the content layout. Loading progress drives the progress bar, and the finished page's title
 * replaces the loading title. The presenter has no behaviour of its own: it is only observed by
 * the lifecycle and given this view.
 */
package com.sylarel.supply

import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.sylarel.mallbase.base.BaseActivity
import kotlinx.android.synthetic.main.activity_common_web_view.*

/**
 * 万能WebView的页面
 */
class CommonWebViewActivity : BaseActivity<CommonWebViewPresenter>(), CommonWebViewContract.View {
    override fun initPresenter() {
        mPresenter = CommonWebViewPresenter()
        // addObserver makes the presenter receive this Activity's lifecycle events; attachView
        // then hands it this view.
        lifecycle.addObserver(mPresenter!!)
        mPresenter?.attachView(this)
    }

    private var mUrl: String = ""

    private fun setToolbar() {
        toolbar.title = ""
        // This loading text is shown until onPageFinished writes the page title.
        tv_title.setText(R.string.xlistview_footer_hint_loading)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun initView() {
        setToolbar()
        setWebView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_common_web_view
    }

    private lateinit var mWebView: WebView

    private fun setWebView() {
        mWebView = WebView(this)
        // The WRAP_CONTENT height is replaced below. MATCH_CONSTRAINT, with top and bottom
        // constraints and a weight of 1, makes the view fill the space from below the view with id
        // webView down to the parent's bottom.
        val params = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.let {
            it.width = ConstraintLayout.LayoutParams.MATCH_PARENT
            it.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
            it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            it.topToBottom = R.id.webView
            it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            it.verticalWeight = 1f
        }

        val settings = mWebView.settings

        settings.run {
            allowFileAccess = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            // 是否支持缩放
            setSupportZoom(false)
            setBuiltInZoomControls(true)
            useWideViewPort = true
            setSupportMultipleWindows(false)
            setAppCacheEnabled(false)
            // With no cache, every load goes to the network.
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            javaScriptEnabled = true
            setGeolocationEnabled(true)
            setPluginState(WebSettings.PluginState.ON_DEMAND)
            // mixedContentMode exists only from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }

        // createInstance must come first, because CookieSyncManager.getInstance throws if no
        // instance has been created.
        CookieSyncManager.createInstance(this)
        CookieSyncManager.getInstance().sync()
        // Remote debugging is on only when the manifest marks the app as debuggable.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                findViewById<ProgressBar>(R.id.progress_bar).progress = newProgress
                // The bar is hidden when progress reaches 100 and is never made visible again, so
                // later navigations in the same page show no progress.
                if (newProgress >= 100) {

                    findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.GONE

                }

            }
        }
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val tvTitle = findViewById<TextView>(R.id.tv_title)
                // view.title can be null, in which case the title text is set to null.
                tvTitle?.text = view?.title
            }
        }

        //加载需要显示的网页
        mWebView.loadUrl(mUrl)
        cl_content.addView(mWebView, params)
    }


    // The WebView is torn down after super.onDestroy, and then the container drops its children.
    override fun onDestroy() {
        super.onDestroy()
        if (mWebView != null) {
            mWebView.loadUrl("")
            mWebView.clearHistory()
            mWebView.destroy()
        }
        if (findViewById<View>(R.id.cl_content) != null) {
            findViewById<ConstraintLayout>(R.id.cl_content).removeAllViews()
        }
    }

    override fun doAction() {

    }

    override fun getExtras(bundle: Bundle) {
        mUrl = bundle.getString("data") ?: ""
        if (mUrl.isEmpty()) {
            finish()
        }
        if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://")) {
            mUrl = "https://$mUrl"
        }
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

}

package com.sylarel.supply.product

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebViewClient of the product-detail HTML: once the page is loaded, each picture opens the image
 * browser at its index through the page's "addJsCallBack" interface (ImageJavascriptInterface).
 */
class DetailWebViewClient : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        view?.loadUrl(
            "javascript:(function(){" +
                    "var imgs=document.getElementsByTagName('img');" +
                    "for(var i=0;i<imgs.length;i++){" +
                    "(function(pos){imgs[pos].onclick=function(){" +
                    "window.addJsCallBack.openImage(this.src,pos);};})(i);" +
                    "}})()"
        )
    }
}

/*
 * Lets JavaScript on a page open a full-screen image browser: the script passes an index, and the
 * browser activity gets that index with the URL list given at construction.
 */
package com.sylarel.supply.utils

import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import androidx.appcompat.app.AppCompatActivity
import com.sylarel.ywcommonview.browseimg.BrowseImgActivity
import java.util.ArrayList

class ImageJavascriptInterface(private val context: Context, private val imageUrls: ArrayList<String>) {
    @JavascriptInterface
    fun openImage(img: String?, pos: Int) {
        val intent = Intent(context, BrowseImgActivity::class.java)
        intent.putExtra("index", pos)
        intent.putExtra("imgs", imageUrls)
        // The context must be an AppCompatActivity, or the cast below throws after the browser has
        // started; passing 0, 0 turns off the transition animation.
        context.startActivity(intent)
        (context as AppCompatActivity).overridePendingTransition(0, 0)
    }
}

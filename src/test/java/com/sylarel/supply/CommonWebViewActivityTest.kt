/*
 * Tests which URL CommonWebViewActivity loads for the intents that reach it, both from the
 * service-agreement span in the launcher's consent dialog and from a "data" extra set directly.
 * page builds and sets up the activity for an intent. loaded finds its WebView in the view tree
 * and reads the last URL Robolectric recorded it loading.
 */
package com.sylarel.supply

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CommonWebViewActivityTest : AppTest() {

    private fun page(intent: Intent): CommonWebViewActivity = Robolectric.buildActivity(CommonWebViewActivity::class.java, intent).setup().get()

    private fun loaded(page: CommonWebViewActivity) =
            shadowOf(HomeTestKit.find(page.window.decorView) { it is WebView } as WebView).lastLoadedUrl

    @Test
    fun theAgreementAndOtherLinksOpenAsPages() {
        val launcher = HomeTestKit.launch()
        val tip = (TestSupport.latestDialog() as AlertDialog).findViewById<TextView>(R.id.tv_content)!!
        val text = tip.text as Spanned
        // Takes the clickable span whose covered text equals the service-agreement string, so
        // other spans in the same tip are not tapped.
        val service = text.getSpans(0, text.length, ClickableSpan::class.java)
                .first { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == launcher.getString(R.string.first_tip_fuwu) }
        service.onClick(tip)
        val agreement = shadowOf(launcher).nextStartedActivity
        assertEquals("https://terms.example/yhxy/index.html", loaded(page(agreement)))

        // A banner's "www." address gets its scheme; a page without an address closes.
        val base = Intent(launcher, CommonWebViewActivity::class.java)
        assertEquals("https://www.example.com/spring", loaded(page(Intent(base).putExtra("data", "www.example.com/spring"))))
        // An empty "data" extra makes the page finish instead of loading anything.
        assertTrue(page(Intent(base).putExtra("data", "")).isFinishing)
    }
}

/*
 * Robolectric test for the search result screen, started with "data" set to "茶" and three matching
 * products. It taps the sort buttons and the grid/list toggle, then pulls to refresh with the
 * server stopped. Last, it taps the title, which asks the search screen for a result and replaces
 * this screen. titles() is shared with SearchActivityTest and polls through waitUntil in sorted(),
 * so every order check waits for the list to settle.
 */
package com.sylarel.supply.search

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.sylarel.supply.AppTest
import com.sylarel.supply.HomeTestKit.assertFirstAtLeft
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.order.Shopper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SearchResultActivityTest : AppTest() {

    companion object {
        /** The product titles the result list shows, top to bottom. */
        fun titles(screen: Activity): List<String> {
            TestSupport.advance(50)
            val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
            // Children are sorted by adapter position, because a recycled list's child order can
            // differ from its data order. mapNotNull drops any row without a tv_title.
            return (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) }
                    .mapNotNull { it.findViewById<TextView>(R.id.tv_title)?.text?.toString() }
        }
    }

    private fun sorted(screen: Activity, button: Int, expected: List<String>) {
        screen.findViewById<View>(button).performClick()
        // Clicks the button, then keeps reading titles until they match the expected order.
        waitUntil { titles(screen) == expected }
    }

    @Test
    fun resultsSortSwitchLayoutRefreshAndANewSearchReplacesThem() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchResultActivity::class.java)
        val screen = TestSupport.start(SearchResultActivity::class.java, intent.putExtra("data", "茶")).get()
        waitUntil { titles(screen).size == 3 }
        assertFirstAtLeft(screen.findViewById(R.id.recycler_view))
        val cheapFirst = listOf("茶具旅行套装", "西湖龙井罐装", "明前安吉白茶250g") // 79, 188, 368; also ids 3003, 3002, 3001
        // From the starting order, the first price tap sorts high to low.
        sorted(screen, R.id.ll_sort_price, cheapFirst.reversed())
        sorted(screen, R.id.tv_new, cheapFirst) // newest first
        sorted(screen, R.id.ll_sort_price, cheapFirst.reversed()) // from another order: high to low
        sorted(screen, R.id.ll_sort_price, cheapFirst) // again: low to high

        val rv = screen.findViewById<RecyclerView>(R.id.recycler_view)
        screen.findViewById<View>(R.id.iv_show_type).performClick()
        // The toggle leaves the grid, and the list keeps the price order low to high.
        assertFalse(rv.layoutManager is GridLayoutManager)
        waitUntil { titles(screen) == cheapFirst }
        screen.findViewById<View>(R.id.iv_show_type).performClick()
        assertTrue(rv.layoutManager is GridLayoutManager)
        assertFirstAtLeft(rv)

        // a refresh that cannot reach the server ends, so the next pull tries again
        val toasts = ShadowToast.shownToastCount()
        // With the server stopped, each pull must fail and show the network error toast.
        TestSupport.server.stop()
        Shopper.pull(rv)
        waitUntil { ShadowToast.shownToastCount() == toasts + 1 }
        assertEquals(screen.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
        Shopper.pull(rv)
        waitUntil { ShadowToast.shownToastCount() == toasts + 2 }

        screen.findViewById<View>(R.id.tv_title).performClick()
        val ask = shadowOf(screen).nextStartedActivityForResult
        // Tapping the title opens search for a result with request code 1900.
        assertEquals(1900, ask.requestCode)
        // The search screen is built from that intent, so the new keyword is searched in the
        // screen the result screen asked for.
        val search = SearchActivityTest.search("锅", Robolectric.buildActivity(SearchActivity::class.java, ask.intent).setup().get())
        assertEquals("锅", shadowOf(search).nextStartedActivity.getStringExtra("data"))
        // Handing the search screen's result code back must finish the old result screen, so the
        // new search replaces it.
        shadowOf(screen).receiveResult(ask.intent, shadowOf(search).resultCode, null)
        assertTrue(screen.isFinishing)
    }
}

/*
 * Checks two MineCommonActivity pages: the distribution list opened from the Mine tab's entry, and
 * the upload-success page. The distribution test waits for products and then scrolls to the end to
 * request another page. It expects the item count to stay the same. The upload test checks the
 * page's texts and that the toolbar's navigation button closes it.
 */
package com.sylarel.supply.product

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.mine.MineCommonActivity
import com.sylarel.supply.mine.MineFixtures
import com.sylarel.supply.order.Shopper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DistributionProductFragmentTest : AppTest() {

    @Test
    fun distributionListsProductsFromTheMineEntry() {
        // The Mine tab is opened logged out, so the distribution list does not need a login.
        val main = MineFixtures.openMine(loggedIn = false)
        main.findViewById<View>(R.id.tv_fenxiao).performClick()
        // TestSupport.next takes the activity that the click started and builds it.
        val page = TestSupport.next(main, MineCommonActivity::class.java).get()
        assertEquals(page.getString(R.string.home_mine_distribution), page.findViewById<TextView>(R.id.tv_title).text.toString())
        waitUntil { MineFixtures.texts(page.findViewById(R.id.recycler_view), R.id.tv_title).isNotEmpty() }
        assertEquals(View.GONE, page.findViewById<View>(R.id.empty_view).visibility)
        // scrolled to the end, the next page adds nothing already shown and ends the list
        val list = page.findViewById<XRecyclerView>(R.id.recycler_view)
        val count = list.adapter!!.itemCount
        Shopper.loadMore(list)
        // The wait ends when the list reports no more data or its count changes. The assertion
        // after it then requires the count to be unchanged.
        waitUntil { list.isNoMore || list.adapter!!.itemCount != count }
        assertEquals(count, list.adapter!!.itemCount)
    }

    @Test
    fun uploadSuccessPageClosesFromItsToolbar() {
        val page = TestSupport.start(MineCommonActivity::class.java, Intent().putExtra("setting_page_type", "upload")).get()
        assertTrue(MineFixtures.withText(page.window.decorView, page.getString(R.string.product_upload_success)) != null)
        assertEquals(page.getString(R.string.app_name), page.findViewById<TextView>(R.id.tv_title).text.toString())
        val toolbar = page.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(page.isFinishing)
    }
}

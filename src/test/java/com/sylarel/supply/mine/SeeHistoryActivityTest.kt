/*
 * Tests browsing history. Product visits are recorded through the app's API, and the screen lists
 * them under one "今天" header because all were made today. Tapping a product starts its detail
 * screen for a result, and returning from it must reload the list, so a visit made in between
 * appears. shown reduces the list to text, with a header as "# date" and a product as its name.
 */
package com.sylarel.supply.mine

import android.app.Activity
import android.widget.TextView
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.http.bean.AddVisitReq
import com.sylarel.supply.im.ImTestSupport
import com.sylarel.supply.product.ProductDetailActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SeeHistoryActivityTest : AppTest() {

    /**
     * Records a product visit on the server the way a product page would.
     */
    private fun visit(productId: String) = runBlocking {
        RetrofitSingleton.instant.sendAddVisitAction(HttpUtil.createRequestParamMap("mall.visit.mallAddVisitProductApiService",
                HttpUtil.toJson(AddVisitReq(productId)))).await()
    }

    /** The list as text: a date header as "# date", a product as its name. */
    private fun shown(screen: Activity) = ImTestSupport.rows(screen.findViewById(R.id.recycler_view)).mapNotNull { row ->
        row.findViewById<TextView>(R.id.tv_date_time)?.let { "# " + it.text }
                ?: row.findViewById<TextView>(R.id.tv_title)?.text?.toString()
    }

    @Test
    fun historyIsGroupedByDayAndOpensTheProductViewed() {
        TestSupport.login("13900030061")
        visit("1001")
        visit("2002")
        val screen = TestSupport.start(SeeHistoryActivity::class.java).get()
        // Two visits on one day give three rows: one date header and two products.
        TestSupport.waitUntil { shown(screen).size == 3 }
        assertEquals("# 今天", shown(screen)[0])
        // The products are compared as a set, so their order under the header is not checked.
        assertEquals(setOf("碎花雪纺连衣裙", "不锈钢汤锅"), shown(screen).drop(1).toSet())

        ImTestSupport.rows(screen.findViewById(R.id.recycler_view))
                .first { it.findViewById<TextView>(R.id.tv_title)?.text == "不锈钢汤锅" }.performClick()
        // The product opens for a result, which is what lets the return trigger a reload.
        val opened = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ProductDetailActivity::class.java.name, opened.intent.component!!.className)
        assertEquals("2002", opened.intent.getStringExtra("beanId"))

        // coming back reloads the history
        visit("3002")
        // Even a cancelled result reloads the history, so the visit to 3002 made meanwhile now
        // appears.
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_CANCELED, null)
        TestSupport.waitUntil { shown(screen).size == 4 }
        // All four rows share one header because every visit falls on the same day.
        assertEquals(1, shown(screen).count { it.startsWith("# ") })
    }
}

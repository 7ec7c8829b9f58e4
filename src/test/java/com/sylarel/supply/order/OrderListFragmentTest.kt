/*
 * Exercises the my-orders screen, a ViewPager of order list fragments with one tab per status,
 * against the test server. orders opens the screen on a tab index and waits until that tab shows
 * the given shop. page takes that tab's RecyclerView through the pager's CommonFragmentAdapter.
 * footer and status read the footer row and the status label of the single order shown. Tab 1
 * holds unpaid orders, 2 orders to ship, 3 orders to receive and 6 closed orders. The tests cover
 * switching tabs, paying, closing with a reason, confirming receipt, and asking again for a next
 * page that failed.
 */
package com.sylarel.supply.order

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.http.bean.ConfirmOrderResp
import com.sylarel.supply.mine.MineFixtures
import com.sylarel.supply.mine.account.CommonFragmentAdapter
import com.sylarel.supply.widget.OrderCloseView
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.orhanobut.hawk.Hawk
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class OrderListFragmentTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun label(id: Int) = app.getString(id)

    /** My orders opened on [tab] as the confirm screen and the mine tab open them, once that tab shows [shop]. */
    private fun orders(tab: Int, shop: String): OrderActivity {
        // The "data" extra is the tab index, the same extra the confirm screen puts when it opens
        // the list.
        val activity = TestSupport.start(OrderActivity::class.java, Intent(app, OrderActivity::class.java).putExtra("data", tab)).get()
        waitUntil { Shopper.shows(page(activity, tab), shop) }
        return activity
    }

    private fun page(activity: OrderActivity, tab: Int): RecyclerView {
        val pager = activity.findViewById<ViewPager>(R.id.vp_content)
        // requireView throws if the fragment has no view yet, so callers ask only for a tab that
        // has been opened.
        return (pager.adapter as CommonFragmentAdapter).getItem(tab).requireView().findViewById(R.id.recycler_view)
    }

    /** The footer row of the only order shown, and the status its header shows. */
    private fun footer(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.tv_operation_red) != null }
    private fun status(list: RecyclerView) = (Shopper.find(list) { it.id == R.id.tv_order_status } as TextView).text.toString()

    private fun newOrder(mobile: String): String {
        TestSupport.login(mobile)
        Shopper.addAddress("赵六", "温州市鹿城区五马街4号")
        return Shopper.order("2002", 1).orderNo!!
    }

    @Test
    fun browseOrdersByStatusTab() {
        newOrder("13900044001")
        // The second order is paid, so it shows only in the to-ship tab.
        TestSupport.server.markOrderPaid(Shopper.order("3002", 1).orderNo)
        val activity = orders(1, "永康厨具实业")
        assertEquals(label(R.string.order_status_0), status(page(activity, 1)))
        assertFalse(Shopper.shows(page(activity, 1), "安吉茶园合作社"))
        val toShip = app.resources.getStringArray(R.array.order_history_item)[2]
        // Taps the indicator title whose text matches the to-ship title, which switches the pager
        // to tab 2.
        Shopper.find(activity.findViewById(R.id.indicator)) { it is ClipPagerTitleView && it.text == toShip }!!.performClick()
        waitUntil { Shopper.shows(page(activity, 2), "安吉茶园合作社") }
        assertEquals(label(R.string.order_status_1), status(page(activity, 2)))
    }

    @Test
    fun payUnpaidOrderFromTheList() {
        val orderNo = newOrder("13900044002")
        val activity = orders(1, "永康厨具实业")
        assertEquals("Incl. shipping", footer(page(activity, 1)).findViewById<TextView>(R.id.tv_order_freight).text.toString())
        footer(page(activity, 1)).findViewById<View>(R.id.tv_operation_red).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(orderNo, started.intent.getParcelableExtra<ConfirmOrderResp>("data")!!.orderNo)
        val pay = Robolectric.buildActivity(OrderPayActivity::class.java, started.intent).setup()
        // 99.00 for the goods plus 8.00 freight.
        assertEquals("¥107.00", pay.get().findViewById<TextView>(R.id.tv_pay_total).text.toString())
        // The pay screen is needed only for its total, so it is destroyed before its answer is
        // faked.
        pay.destroy()
        // the pay screen's answer once paid
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("orderNo", orderNo))
        // After the OK result, the list reloads the order, which now shows as paid.
        TestSupport.advance(100)
        assertEquals(label(R.string.order_status_1), status(page(activity, 1)))
    }

    @Test
    fun closeUnpaidOrderWithReason() {
        val orderNo = newOrder("13900044003")
        val activity = orders(1, "永康厨具实业")
        // an emptied free-text reason is refused before any request
        footer(page(activity, 1)).findViewById<View>(R.id.tv_operation_white).performClick()
        var dialog = TestSupport.latestDialog() as AlertDialog
        // Typing then clearing leaves the free-text box edited but empty, the case that must be
        // refused.
        dialog.findViewById<EditText>(R.id.tv_reason_4)!!.apply { setText("x"); setText("") }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.advance(100)
        assertEquals(label(R.string.select_close_reason), ShadowToast.getTextOfLatestToast())
        // The order is still in status 1, so no close request was sent.
        assertEquals(1, Shopper.detail(orderNo).order?.status)
        footer(page(activity, 1)).findViewById<View>(R.id.tv_operation_white).performClick()
        dialog = TestSupport.latestDialog() as AlertDialog
        dialog.findViewById<TextView>(R.id.tv_reason_2)!!.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { status(page(activity, 1)) == label(R.string.order_status_5) }
        val order = Shopper.detail(orderNo).order!!
        // The server's status 7 shows on the list as order_status_5, so the codes and labels are
        // not the same numbers.
        assertEquals(7, order.status)
        assertEquals(label(R.string.b_close_reason_2), order.closeReason)
        // the close dialog shown a second time
        val close = OrderCloseView(activity)
        close.showDialog { _, _ -> }
        close.dismiss()
        close.showDialog { _, _ -> }
        assertTrue(TestSupport.latestDialog()!!.isShowing)
    }

    @Test
    fun confirmReceipt() {
        val orderNo = newOrder("13900044004")
        TestSupport.server.markOrderPaid(orderNo)
        TestSupport.server.markOrderShipped(orderNo)
        val activity = orders(3, "永康厨具实业")
        footer(page(activity, 3)).findViewById<View>(R.id.tv_operation_red).performClick()
        (TestSupport.latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { status(page(activity, 3)) == label(R.string.order_status_4) }
        // The server's status 6 shows on the list as order_status_4.
        assertEquals(6, Shopper.detail(orderNo).order?.status)
    }

    @Test
    fun aFailedNextPageIsAskedForAgain() {
        newOrder("13900044005")
        // 51 closed orders: one more than a page
        repeat(51) { MineFixtures.call("mall.order.closeMallOrderApiService", """{"orderNo":"${Shopper.order("2002", 1).orderNo}","reason":"x"}""") }
        val activity = orders(6, "永康厨具实业")
        val list = page(activity, 6) as XRecyclerView
        // Each order takes 3 rows, and two more rows are outside the orders: 50 x 3 + 2 = 152 for
        // the first page.
        waitUntil { list.adapter!!.itemCount == 50 * 3 + 2 }
        val token = Hawk.get<String>("login_token")
        // Without the token, the next page request fails with a toast asking the user to log in.
        Hawk.delete("login_token")
        Shopper.loadMore(list)
        waitUntil { ShadowToast.getTextOfLatestToast() == "请先登录" }
        Hawk.put("login_token", token)
        Shopper.loadMore(list)
        // With the token back, the same page is asked for again and adds the last order: 51 x 3 +
        // 2 = 155.
        waitUntil { list.adapter!!.itemCount == 51 * 3 + 2 }
    }
}

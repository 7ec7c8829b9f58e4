/*
 * Opens the order detail for orders made on the test server and checks the state title, the
 * countdown text, the amounts and the seller contact buttons. detail starts the screen with an
 * order number, waits for the state title to fill, then advances the clock 100 ms so the list and
 * countdown can catch up. Each countdown is checked against two strings, because a minute boundary
 * may pass between creating the order and reading the screen.
 */
package com.sylarel.supply.order

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.widget.NodeProgressView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class OrderDetailActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The detail as the order list's "order detail" button opens it, once loaded. */
    private fun detail(orderNo: String): OrderDetailActivity {
        val activity = TestSupport.start(OrderDetailActivity::class.java, Intent(app, OrderDetailActivity::class.java).putExtra("orderNo", orderNo)).get()
        waitUntil { activity.findViewById<TextView>(R.id.tv_state_title).text.isNotEmpty() }
        // Gives the list rows and the countdown 100 ms of clock to draw after the title is filled.
        TestSupport.advance(100)
        return activity
    }

    private fun text(activity: OrderDetailActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun orderDetailWithItsCountdowns() {
        TestSupport.login("13900045001")
        Shopper.addAddress("孙七", "绍兴市越城区鲁迅路5号")
        val unpaid = detail(Shopper.order("2002", 2).orderNo!!)
        assertEquals(app.getString(R.string.order_status_0), text(unpaid, R.id.tv_state_title))
        // Runs the progress view's redraw directly with the loaded nodes; the test checks only
        // that this completes.
        unpaid.findViewById<NodeProgressView>(R.id.node_view).reDraw()
        // 24 hours to pay from the order's creation a moment ago
        assertTrue(text(unpaid, R.id.tv_left_time), listOf("1天0小时0分", "23小时59分").any {
            text(unpaid, R.id.tv_left_time) == app.getString(R.string.order_detail_unpay_left_time, it) })
        val list = unpaid.findViewById<View>(R.id.recycler_view)
        Shopper.text(list, "收货人：孙七")
        Shopper.text(list, "x 2")
        Shopper.text(list, "买家留言：")
        // goods total 2 x 99.00, freight 8.00, order total and amount due both
        assertEquals(listOf("¥198.00", "¥8.00", "¥206.00", "¥206.00"), listOf(R.id.tv_price_total, R.id.tv_frweight, R.id.tv_order_price, R.id.tv_need_pay)
                .map { id -> (Shopper.find(list) { it.id == id } as TextView).text.toString() })
        val shipped = Shopper.order("3002", 1).orderNo!!
        // The order is paid first and then shipped, which leaves it waiting for receipt.
        TestSupport.server.markOrderPaid(shipped)
        TestSupport.server.markOrderShipped(shipped)
        val receiving = detail(shipped)
        assertEquals(app.getString(R.string.order_status_2), text(receiving, R.id.tv_state_title))
        // receipt is confirmed by itself 15 days after shipping
        assertTrue(text(receiving, R.id.tv_left_time), listOf("15天0小时0分", "14天23小时59分").any {
            text(receiving, R.id.tv_left_time) == app.getString(R.string.order_detail_unconfirm_left_time, it) })
    }

    @Test
    fun callAndChatWithTheSeller() {
        TestSupport.login("13900045002")
        Shopper.addAddress("周八", "嘉兴市南湖区中山路6号")
        val activity = detail(Shopper.order("2002", 1).orderNo!!)
        val list = activity.findViewById<View>(R.id.recycler_view)
        Shopper.find(list) { it.id == R.id.ll_call }!!.performClick()
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        // The number dialled is the seller's phone the server returns with the order.
        assertEquals("tel:13900000002", call.dataString)
        Shopper.find(list) { it.id == R.id.ll_message }!!.performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(P2PMessageActivity::class.java.name, chat.component?.className)
        // The chat opens with the seller's account from the order data as its peer.
        assertEquals("spyyx_9002", chat.getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT))
    }
}

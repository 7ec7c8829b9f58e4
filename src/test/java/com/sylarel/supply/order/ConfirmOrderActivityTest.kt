/*
 * Tests the order confirm screen as the cart opens it: totals and remarks across two suppliers,
 * refusal without an address, and switching to another address through the address picker. Shopper
 * seeds addresses and cart items on the server before checkOut, and afterwards reads back the
 * orders the confirm created. A successful confirm finishes the screen. With two suppliers it then
 * starts the order list, and with one it starts the pay screen.
 */
package com.sylarel.supply.order

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.mine.MineCommonActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ConfirmOrderActivityTest : AppTest() {
    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Checks the whole cart out as a person does in the cart. */
    private fun checkOut(): ConfirmOrderActivity {
        val cart = TestSupport.start(MineCommonActivity::class.java,
                Intent(app, MineCommonActivity::class.java).putExtra("setting_page_type", "shopcart")).get()
        // The cart loads after the screen starts; the next button shows only once there is
        // something to check out.
        waitUntil { cart.findViewById<TextView>(R.id.tv_next).isShown }
        cart.findViewById<TextView>(R.id.cb_select).performClick()
        cart.findViewById<TextView>(R.id.tv_next).performClick()
        // Takes the confirm screen that the cart's next button started.
        return TestSupport.next(cart, ConfirmOrderActivity::class.java).get()
    }

    @Test
    fun confirmOrdersOfTwoSuppliersWithRemark() {
        TestSupport.login("13900042001")
        Shopper.addAddress("张三", "杭州市余杭区文一西路1号")
        Shopper.addToCart(2002, 1)
        Shopper.addToCart(3002, 2)
        val activity = checkOut()
        // The default address arrives after the screen opens, so the name is waited for.
        waitUntil { activity.findViewById<TextView>(R.id.tv_name).text == "张三" }
        // the footer shows what the goods of all suppliers cost together: 99.00 + 2 x 188.00
        assertEquals("¥475.00", activity.findViewById<TextView>(R.id.tv_total_price).text.toString())
        Shopper.text(activity.findViewById(R.id.recycler_view), "Express delivery")
        val remark = Shopper.find(activity.findViewById(R.id.recycler_view)) { it.id == R.id.et_feed } as EditText
        // Focus is taken first, as a person typing into the box would have it.
        remark.requestFocus()
        remark.setText("请周末送货")
        // a remark box recycled for the other supplier shows that one's remark, and back again its own
        val rows = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = rows.adapter as ConfirmOrderAdapter
        // Builds a new holder of the end row type and binds it by hand, as the list does when it
        // recycles a row.
        val box = adapter.createViewHolder(rows, VIEW_TYPE_END) as ConfirmOrderAdapter.COEHolder
        // The row at position 5 belongs to the other supplier, whose remark is empty. The row at
        // position 2 belongs to the supplier whose remark was just typed.
        adapter.bindViewHolder(box, 5)
        assertEquals("", box.et_feed.text.toString())
        adapter.bindViewHolder(box, 2)
        assertEquals("请周末送货", box.et_feed.text.toString())
        // a second tap while the orders are being sent sends nothing more
        activity.findViewById<TextView>(R.id.tv_next).performClick()
        activity.findViewById<TextView>(R.id.tv_next).performClick()
        waitUntil { activity.isFinishing }
        val list = shadowOf(activity).nextStartedActivity
        assertEquals(OrderActivity::class.java.name, list.component?.className)
        // Opens the order list on tab index 1, the unpaid tab in OrderListFragmentTest.
        assertEquals(1, list.getIntExtra("data", 0))
        // Orders in status 1, the status a new unpaid order has.
        val orders = Shopper.orders("1")
        assertEquals(2, orders.size)
        // Only one of the two orders has a non-empty remark, so the remark stayed with its own
        // supplier.
        assertEquals(listOf("请周末送货"), orders.mapNotNull { it.order?.remark?.ifEmpty { null } })
        // each supplier's order carries its own freight
        assertEquals(setOf(9900L + 800, 37600L + 500), orders.map { it.order?.needPay }.toSet())
        assertTrue(Shopper.cart().isEmpty())
    }

    @Test
    fun confirmWithoutAddressIsRefused() {
        TestSupport.login("13900042002")
        Shopper.addToCart(2002, 1)
        val activity = checkOut()
        // Lets the screen finish loading, so it knows there is no address before the tap.
        TestSupport.advance(500)
        activity.findViewById<TextView>(R.id.tv_next).performClick()
        assertEquals(app.getString(R.string.order_confirm_no_address), ShadowToast.getTextOfLatestToast())
        // The refusal is a toast only, and no order reaches the server.
        assertTrue(Shopper.orders(null).isEmpty())
    }

    @Test
    fun chooseAnotherShippingAddress() {
        TestSupport.login("13900042003")
        Shopper.addAddress("张三", "杭州市余杭区文一西路1号")
        Shopper.addAddress("李四", "宁波市海曙区中山路2号")
        Shopper.addToCart(2002, 1)
        val activity = checkOut()
        waitUntil { activity.findViewById<TextView>(R.id.tv_name).text == "张三" }
        activity.findViewById<TextView>(R.id.tv_edit).performClick()
        // The edit button starts the address picker for a result. That intent is reused below to
        // deliver the answer.
        val started = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(MineCommonActivity::class.java, started.intent).setup().get()
        val rows = picker.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { Shopper.shows(rows, "李四") }
        Shopper.row(rows, "李四").findViewById<View>(R.id.cl_content).performClick()
        // Tapping a row answers OK at once with the chosen address.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertEquals("宁波市海曙区中山路2号", activity.findViewById<TextView>(R.id.tv_address).text.toString())
        activity.findViewById<TextView>(R.id.tv_next).performClick()
        waitUntil { activity.isFinishing }
        // one supplier: on to pay
        assertEquals(OrderPayActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // single also checks that exactly one order was made.
        assertTrue(Shopper.orders("1").single().order!!.shippingAddress!!.contains("李四"))
    }
}

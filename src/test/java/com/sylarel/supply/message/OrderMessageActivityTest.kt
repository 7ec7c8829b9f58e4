/*
 * Runs the order-message screen against the test server. It places and pays one order, opens the
 * list, then moves that order forward on the server and pulls to refresh. It checks that a refresh
 * replaces the first page instead of adding to it, and that a refresh refused for login does not
 * stop the next pull from loading. It ends by checking that tapping the payment message opens that
 * order's detail screen.
 */
package com.sylarel.supply.message

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.order.OrderDetailActivity
import com.sylarel.supply.order.Shopper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class OrderMessageActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun orderMessagesListRefreshAndOpenTheirOrder() {
        TestSupport.login("13900046001")
        Shopper.addAddress("吴九", "台州市椒江区市府大道7号")
        val orderNo = Shopper.order("2002", 1).orderNo!!
        // Paying before the screen opens means the first load already holds two messages for this
        // order: submitted and paid.
        TestSupport.server.markOrderPaid(orderNo)
        // opened as the message tab's order-message row opens it
        val activity = TestSupport.start(OrderMessageActivity::class.java, Intent(app, OrderMessageActivity::class.java)).get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { Shopper.shows(list, "支付成功") }
        Shopper.text(list, "订单已提交")
        TestSupport.server.markOrderShipped(orderNo)
        Shopper.pull(list)
        waitUntil { Shopper.shows(list, "商家已发货") }
        // the refreshed first page replaces what was shown
        assertEquals(3, (0 until list.childCount).count { Shopper.find(list.getChildAt(it)) { v -> v.id == R.id.tv_msg_title } != null })
        // a refresh the server refuses ends, so the next pull refreshes again
        val token = Hawk.get<String>("login_token")
        // An invalid stored token makes the server refuse the next refresh with the login toast.
        // The real token is put back right after, so later calls succeed.
        Hawk.put("login_token", "expired")
        Shopper.pull(list)
        waitUntil { ShadowToast.getTextOfLatestToast() == "请先登录" }
        Hawk.put("login_token", token)
        // A second, unpaid order adds one submitted message. A refresh that really runs therefore
        // shows four titled rows, where a stuck refresh would still show three.
        Shopper.order("2002", 1)
        Shopper.pull(list)
        waitUntil { (0 until list.childCount).count { Shopper.find(list.getChildAt(it)) { v -> v.id == R.id.tv_msg_title } != null } == 4 }
        Shopper.row(list, "支付成功").performClick()
        // nextStartedActivity takes the intent that the row click fired, so its target class and
        // orderNo extra can be checked.
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, detail.component?.className)
        assertEquals(orderNo, detail.getStringExtra("orderNo"))
    }
}

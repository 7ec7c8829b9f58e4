/*
 * Gives the cart and order tests direct access to the test server through the same Retrofit Api
 * the app uses. Each call blocks with runBlocking and fails the test with the server's msg when a
 * reply is not successful. Every request is wrapped by HttpUtil.createRequestParamMap with a
 * service name and the bean as JSON. The other helpers walk view trees: find searches depth-first,
 * and text, shows and row build on it. pull and loadMore drive lists with synthetic touches and
 * scrolls.
 */
package com.sylarel.supply.order

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.http.bean.BaseData
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.TestSupport
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.http.bean.AddCartReq
import com.sylarel.supply.http.bean.AddressBean
import com.sylarel.supply.http.bean.CartResp
import com.sylarel.supply.http.bean.ConfirmOrderReq
import com.sylarel.supply.http.bean.ConfirmOrderResp
import com.sylarel.supply.http.bean.OrderListReq
import com.sylarel.supply.http.bean.OrderOperationReq
import com.sylarel.supply.http.bean.OrderResp
import kotlinx.coroutines.runBlocking

/** Set-up and reading of the cart/order tests' server state through the app's own Api, and view look-ups. */
object Shopper {
    private val api get() = RetrofitSingleton.instant
    /**
     * A null bean is passed on as null, for services that take no body.
     */
    private fun params(service: String, bean: Any?) = HttpUtil.createRequestParamMap(service, bean?.let { CommonUtil.toJson(it) })
    /**
     * Unwraps a reply: it returns data on success and otherwise throws an AssertionError carrying
     * the server's msg, so a failed set-up step stops the test where it happened.
     */
    private fun <T> ok(r: BaseData<T>): T = if (r.success) r.data else throw AssertionError(r.msg)

    fun addToCart(vpId: Long, quantity: Int) = runBlocking {
        // Adds quantity of the product vpId to the logged-in shopper's cart.
        ok(api.addCartAction(params("mall.order.addMallOrderEntryBillApiService", AddCartReq().also { it.vpId = vpId; it.quantity = quantity })).await())
    }

    fun cart(): List<CartResp> = runBlocking { ok(api.getCartListAction(params("mall.order.getMallOrderEntryBillListApiService", null)).await()) }

    fun addAddress(name: String, detail: String) = runBlocking {
        // Every address gets the same fixed phone number. Only the name and detail vary.
        ok(api.editAddressAction(params("mall.account.updateMallAccountShippingAddressApiService",
                AddressBean().also { it.name = name; it.phone = "13800000000"; it.addressDetail = detail })).await())
    }

    /** An unpaid order of one featureless product, sent to the default address. */
    fun order(vpId: String, quantity: Int): ConfirmOrderResp = runBlocking {
        // The shopper must already have a shipping address, so a new login needs addAddress first.
        // That address's id is where the order ships.
        val address = ok(api.getShippingAddressAction(params("mall.account.getMallAccountShippingAddressApiService", null)).await())
        val req = ConfirmOrderReq().also {
            it.shippingAddressId = address.id
            // A single PPQ line with only vpId and quantity set, so no specification is chosen.
            it.ppq = listOf(ConfirmOrderReq.PPQ().also { p -> p.vpId = vpId; p.quantity = quantity })
        }
        ok(api.confirmOrderAction(params("mall.order.comfirmMallOrderApiService", req)).await())
    }

    fun detail(orderNo: String): OrderResp = runBlocking {
        ok(api.getOrderDetailAction(params("mall.order.getMallOrderDetailApiService", OrderOperationReq(orderNo, null))).await())
    }

    fun orders(status: String?): List<OrderResp> = runBlocking {
        // Only page 1 of the list is read. status is passed to the server as given, including
        // null.
        ok(api.getOrderListAction(params("mall.order.getMallOrderListApiService", OrderListReq(status, 1))).await()).list
    }

    /** The first view under [root] showing exactly [text]. */
    fun text(root: View, text: String): TextView = find(root) { it is TextView && it.text.toString() == text } as TextView?
            ?: throw AssertionError("no \"$text\" in\n" + TestSupport.dump(root))

    fun shows(root: View, text: String) = find(root) { it is TextView && it.text.toString() == text } != null

    /**
     * Searches pre-order and depth-first: the root is tested before its children, and the first
     * match in child order wins. Returns null when nothing matches.
     */
    fun find(root: View, match: (View) -> Boolean): View? {
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    /** The row (direct child of [list]) holding the text. */
    fun row(list: ViewGroup, text: String): View {
        // Returns the direct child that contains the text, even when the text sits deep inside it,
        // so the caller gets the whole row.
        for (i in 0 until list.childCount) if (shows(list.getChildAt(i), text)) return list.getChildAt(i)
        throw AssertionError("no row \"$text\" in\n" + TestSupport.dump(list))
    }

    /** A finger pulling the list down from its top and letting go. */
    fun pull(list: View) {
        // All events share the down time t. The finger moves 60 px every 10 ms, from y 10 to y
        // 610, and lifts at t + 120 where the last move ended.
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        for (y in 1..10) list.dispatchTouchEvent(MotionEvent.obtain(t, t + y * 10, MotionEvent.ACTION_MOVE, 100f, 10f + y * 60, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100f, 610f, 0))
    }

    /** Scrolls to the end of [list] and lets it settle, which asks for the next page. */
    fun loadMore(list: XRecyclerView) {
        // The adapter must be set and non-empty. last is the adapter's final position.
        val last = list.adapter!!.itemCount - 1
        list.scrollToPosition(last)
        // scrollToPosition only takes effect on a later layout pass, so the clock steps 20 ms at a
        // time until the row before last is visible.
        TestSupport.waitUntil { TestSupport.advance(20); (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() >= last - 1 }
        // Called directly because no real fling ends here to report the idle state.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
    }
}

package com.sylarel.supply.mine

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.supply.MainActivity
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Server state made through the app's own Api for the Mine-area tests, and the Mine tab as a person reaches it. */
object MineFixtures {

    /** Calls a side-effecting service (collect, follow, visit) the way the app does; fails on a refused call. */
    fun call(service: String, json: String) = runBlocking {
        // The service name travels in the parameter map, so this one Api method serves every
        // side-effecting call.
        val resp = RetrofitSingleton.instant.updateCollectAction(HttpUtil.createRequestParamMap(service, json)).await()
        if (!resp.success) throw AssertionError(service + ": " + resp.msg)
    }

    /** Places an order of one product without specs (2002) to a new address; returns its order number and amount. */
    fun order(referee: String? = null): Pair<String, Long> = runBlocking {
        val api = RetrofitSingleton.instant
        val addr = api.editAddressAction(HttpUtil.createRequestParamMap("mall.account.updateMallAccountShippingAddressApiService",
                """{"name":"Tester","phone":"13900060000","province":"北京市","city":"北京市","district":"东城区","addressDetail":"1 Road","status":1}""")).await()
        // The id comes back as a generic Number from the JSON, so it is widened to Long.
        val addrId = (addr.data as Number).toLong()
        val resp = api.confirmOrderAction(HttpUtil.createRequestParamMap("mall.order.comfirmMallOrderApiService",
                """{"shippingAddressId":$addrId,"ppq":[{"vpId":2002,"quantity":1}]""" + (referee?.let { ""","referee":"$it"}""" } ?: "}"))).await()
        if (!resp.success) throw AssertionError(resp.msg)
        resp.data.orderNo!! to resp.data.needPay!!
    }

    /** The texts of the visible views with [id] under [root], in tree order (e.g. one per list row). */
    fun texts(root: View, id: Int): List<String> {
        // A hidden view hides its whole subtree, so hidden rows are never counted.
        if (root.visibility != View.VISIBLE) return emptyList()
        val out = ArrayList<String>()
        if (root.id == id && root is TextView) out.add(root.text.toString())
        if (root is ViewGroup) for (i in 0 until root.childCount) out.addAll(texts(root.getChildAt(i), id))
        return out
    }

    /** The visible view under [root] showing [text]. */
    fun withText(root: View, text: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        // Returns the first match in depth-first order.
        if (root is ViewGroup) for (i in 0 until root.childCount) withText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The list row (item view of its RecyclerView) holding [view]. */
    fun rowOf(view: View): View {
        var v = view
        // The view must sit inside a RecyclerView; otherwise the climb reaches a parent that is
        // not a View and the cast throws.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** Waits for the region picker (read from the shipped province.json) and confirms its first entries. */
    fun confirmRegionPicker(context: Context) {
        val done = context.getString(R.string.done)
        // Checks for the Done button too, because the latest dialog may still be one shown
        // earlier.
        waitUntil { TestSupport.latestDialog()?.let { it.isShowing && withText(it.window!!.decorView, done) != null } == true }
        withText(TestSupport.latestDialog()!!.window!!.decorView, done)!!.performClick()
    }

    /** MainActivity with the Mine tab chosen and, when logged in, the user's data arrived. */
    fun openMine(loggedIn: Boolean = true): MainActivity {
        val main = TestSupport.start(MainActivity::class.java).get()
        main.findViewById<RadioButton>(R.id.rb_mine).performClick()
        // The Mine page's views exist only once the tab has been chosen.
        waitUntil { main.findViewById<View>(R.id.tv_username) != null }
        if (loggedIn) waitUntil { main.findViewById<TextView>(R.id.tv_username).text != main.getString(R.string.home_mine_unlogin) }
        TestSupport.advance(300)
        // Drains every activity the start opened, so later checks see only what the test itself
        // caused.
        while (shadowOf(main).nextStartedActivity != null) Unit // what the start itself opened
        return main
    }
}

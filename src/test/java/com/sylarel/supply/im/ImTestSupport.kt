package com.sylarel.supply.im

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.store.MessageStore
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.MainActivity
import com.sylarel.supply.SupplyApplication
import com.sylarel.supply.TestSupport
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.http.bean.LoginResp
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Helper of the IM and shop tests: a logged-in app whose MainActivity has logged in to the IM stand-in. */
object ImTestSupport {
    class Session(val login: LoginResp, val main: ActivityController<MainActivity>) {
        /**
         * This is the same IM account key that start waits on: "spyyx_" plus the user id.
         */
        val account get() = "spyyx_" + login.userInfo.userId
    }

    /** Logs [mobile] in, starts MainActivity as the launcher does, and waits until it pushed the user to the IM. */
    fun start(mobile: String): Session {
        val login = TestSupport.login(mobile)
        // a new process: no sticky events or open chat left from earlier tests, the push id not uploaded yet
        EventBus.getDefault().removeAllStickyEvents()
        NimUIKitImpl.setChattingAccount(null)
        // With the flag cleared, MainActivity initialises push again as it would in a fresh
        // process.
        SupplyApplication.getui_init = false
        // The permissions are granted before MainActivity starts, so its startup finds them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = TestSupport.start(MainActivity::class.java)
        // The user appears in MessageStore once MainActivity has logged in to IM. Until then,
        // IM-based checks would read an empty store.
        TestSupport.waitUntil { MessageStore.get().getUserInfo("spyyx_" + login.userInfo.userId) != null }
        return Session(login, main)
    }

    /** An order message on the server for the logged-in user: an order placed through the app's Api. */
    fun placeOrder() = runBlocking {
        val api = RetrofitSingleton.instant
        // Confirming an order needs a shippingAddressId, so an address is saved first and read
        // back for its id.
        api.editAddressAction(HttpUtil.createRequestParamMap("mall.account.updateMallAccountShippingAddressApiService",
                CommonUtil.toJson(mapOf("name" to "张三", "phone" to "13900030000", "addressDetail" to "一号路1号")))).await()
        val address = api.getShippingAddressAction(HttpUtil.createRequestParamMap(
                "mall.account.getMallAccountShippingAddressApiService", null)).await().data
        val resp = api.confirmOrderAction(HttpUtil.createRequestParamMap("mall.order.comfirmMallOrderApiService",
                CommonUtil.toJson(mapOf("shippingAddressId" to address.id,
                        "ppq" to listOf(mapOf("vpId" to "2002", "quantity" to 1)))))).await()
        // A refused order throws with the server's message instead of returning empty data.
        if (!resp.success) throw AssertionError(resp.msg)
        resp.data
    }

    /** The visible TextView under [root] showing [text], or null. */
    fun findText(root: View, text: String): TextView? {
        // An invisible view hides its whole subtree. Only views from root downward are checked,
        // not the ancestors above root.
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        // The search is depth-first in child order and returns the first match.
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The nearest ancestor of [view] (or itself) with the id [id]. */
    fun up(view: View, id: Int): View {
        var v: View = view
        // If no ancestor has the id, the walk reaches a parent that is no View, and the cast
        // fails.
        while (v.id != id) v = v.parent as View
        return v
    }

    /** Every row of [list]'s adapter, each created and bound as the list binds it (laid out or not). */
    fun rows(list: RecyclerView): List<View> {
        // A list without an adapter has no rows.
        val adapter = list.adapter ?: return emptyList()
        // Each position gets a fresh holder that is not attached to the list, so unlaid rows can
        // be read too.
        return (0 until adapter.itemCount).map { p ->
            adapter.createViewHolder(list, adapter.getItemViewType(p)).also { adapter.bindViewHolder(it, p) }.itemView
        }
    }

    /** The push registration the server keeps for [userId] (the server has no call to read it back). */
    fun pushOf(userId: String?): Map<*, *>? {
        // Reads private fields by reflection, because the server exposes no read call.
        fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)
        val users = field(field(TestSupport.server, "state"), "users") as Map<*, *>
        // A null userId or an unknown user throws here. The result is null when the user has no
        // push registration.
        return field(users[userId!!.toLong()]!!, "push") as Map<*, *>?
    }
}

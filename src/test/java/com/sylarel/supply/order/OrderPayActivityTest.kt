/*
 * Drives the order pay screen from end to end against the test server. payScreen logs a new
 * shopper in, gives them an address and places a one-item order through the Api, then opens
 * OrderPayActivity with that order as its "data" extra. pay clicks the pay button and waits for
 * the WeChat SDK to log its request. weChatAnswers then replays WeChat's reply through the SDK's
 * MMessageActV2 channel, so the reply arrives through WXPayEntryActivity. Each pay screen is kept
 * in screens and destroyed after the test.
 */
package com.sylarel.supply.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class OrderPayActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * payScreen fills this list, and closeScreens ends every entry. Each test logs in with its own
     * mobile number, so the orders and logins of different tests stay apart.
     */
    private val screens = ArrayList<ActivityController<OrderPayActivity>>()

    /** Pay screens listen for WeChat's answers on the process-wide event bus: gone with the test, as in a new process. */
    @After
    fun closeScreens() = screens.forEach { it.destroy() }

    /** The pay screen as ConfirmOrderActivity opens it for the new order of one supplier. */
    private fun payScreen(mobile: String): Pair<OrderPayActivity, String> {
        TestSupport.login(mobile)
        Shopper.addAddress("王五", "杭州市西湖区湖滨路3号")
        val order = Shopper.order("2002", 1)
        // The whole ConfirmOrderResp is passed as the "data" extra. Its orderNo is returned
        // alongside the activity so the tests can query the server about the same order.
        val controller = TestSupport.start(OrderPayActivity::class.java, Intent(app, OrderPayActivity::class.java).putExtra("data", order))
        screens.add(controller)
        return controller.get() to order.orderNo!!
    }

    /** Pays: the pay request reaches the WeChat SDK, which, with no WeChat app here, cannot hand it on. */
    private fun pay(activity: OrderPayActivity) {
        activity.findViewById<TextView>(R.id.btn_pay).performClick()
        // The wait is on the SDK's log line rather than on the screen: "sendReq" shows the request
        // reached the SDK, even though no WeChat app is there to take it.
        waitUntil { ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.contains("sendReq") } }
    }

    /** WeChat answers a pay request the way it does: an intent built by the SDK to the app's wxapi.WXPayEntryActivity. */
    private fun weChatAnswers(errCode: Int) {
        val args = MMessageActV2.Args()
        args.targetPkgName = app.packageName
        // The target class must be the app's WXPayEntryActivity, which the assertion below checks
        // on the intent the SDK builds.
        args.targetClassName = app.packageName + ".wxapi.WXPayEntryActivity"
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG
        args.launchMode = 1
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
        args.bundle = Bundle().also {
            // The PayResp carries only errCode, which toBundle writes into the bundle that the
            // entry activity reads back.
            PayResp().apply { this.errCode = errCode }.toBundle(it)
            it.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        }
        // The test fails at once if the SDK does not send the answer, instead of waiting on a
        // reply that never comes.
        assertTrue(MMessageActV2.send(app, args))
        // Robolectric only records the started intent, so it is taken from the application's queue
        // and launched by hand on the next lines.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WXPayEntryActivity::class.java.name, intent.component?.className)
        // The entry activity hands the answer on and finishes itself. Advancing the clock 100 ms
        // then lets the pay screen act on what it passed on.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get().isFinishing)
        TestSupport.advance(100)
    }

    @Test
    fun payByWeChatAndItsAnswerOpensTheOrder() {
        val (activity, orderNo) = payScreen("13900043001")
        // The total shown comes from the order the server returned, formatted with a yuan sign and
        // two decimals.
        assertEquals("¥107.00", activity.findViewById<TextView>(R.id.tv_pay_total).text.toString())
        pay(activity)
        // After the request has left the app, the order is still at status 1, the unpaid state.
        assertEquals(1, Shopper.detail(orderNo).order?.status)
        // The test server marks the order paid before the success answer is replayed.
        TestSupport.server.markOrderPaid(orderNo)
        weChatAnswers(BaseResp.ErrCode.ERR_OK)
        // On success the screen finishes with RESULT_OK and gives its caller the orderNo. It also
        // starts OrderDetailActivity for the same order.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(orderNo, shadowOf(activity).resultIntent.getStringExtra("orderNo"))
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, detail.component?.className)
        assertEquals(orderNo, detail.getStringExtra("orderNo"))
    }

    @Test
    fun cancelledPayLeavesTheOrderUnpaidOnThisScreen() {
        val (activity, orderNo) = payScreen("13900043002")
        pay(activity)
        // loading stays true while the screen waits for WeChat's answer. A cancel answer clears it
        // without closing the screen, and the order stays unpaid on the server.
        assertTrue(activity.loading)
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertFalse(activity.loading)
        assertFalse(activity.isFinishing)
        assertEquals(1, Shopper.detail(orderNo).order?.status)
    }

    @Test
    fun aliPayIsComingSoon() {
        val (activity, _) = payScreen("13900043003")
        // The Alipay option only shows the coming-soon toast. getPayType keeps the 0 it had when
        // the screen opened.
        activity.findViewById<View>(R.id.cl_pay_ali).performClick()
        assertEquals(app.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast())
        assertEquals(0, activity.getPayType())
    }
}

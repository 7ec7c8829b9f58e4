/*
 * Covers two Mine-tab pages hosted by MineCommonActivity. The income page is opened from the Mine
 * tab after a paid order names the user as referee, and its wallet and trading amounts are checked
 * against the order's amount. The income-details page is started directly, and its adapter's
 * change notifications are observed. The contact page is opened while logged out, and the dial and
 * QQ intents it starts are checked.
 */
package com.sylarel.supply.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.http.bean.InComeDetailResp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class IncomeAndContactTest : AppTest() {

    @Test
    fun incomeShowsWalletAndTradingAmountsAndDetails() {
        val me = TestSupport.login("13900060021").userInfo.userId!!
        // a paid order of mine that names me as referee: trading amount and a 5% commission in the wallet
        val (orderNo, needPay) = MineFixtures.order(referee = me)
        TestSupport.server.markOrderPaid(orderNo)
        val main = MineFixtures.openMine()
        main.findViewById<View>(R.id.tv_fenxiao_income).performClick()
        val income = TestSupport.next(main, MineCommonActivity::class.java).get()
        // needPay is in cents, and the wallet holds a 5% commission. For example, needPay 10010
        // gives 10010 / 20 = 500 (Long division) and then 500 / 100.0 = 5.00 yuan.
        val wallet = "¥ " + CommonUtil.getFormatString(needPay / 20 / 100.0f)
        waitUntil { income.findViewById<TextView>(R.id.tv_income).text.toString() == wallet }
        // The trading total is the whole paid amount, needPay / 100 yuan.
        assertEquals("¥ " + CommonUtil.getFormatString(needPay / 100.0f), income.findViewById<TextView>(R.id.income_total).text.toString())

        // the details page, reached only through its MineCommonActivity page: one row per fund record
        val details = TestSupport.start(MineCommonActivity::class.java, Intent().putExtra("setting_page_type", "incomedetail")).get()
        waitUntil { details.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount == 1 }
        // a page is notified as inserted after the rows there, and a clear as removing them all
        val adapter = details.findViewById<RecyclerView>(R.id.recycler_view).adapter as InComeDetailAdapter
        val notified = ArrayList<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { notified.add("inserted $positionStart+$itemCount") }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { notified.add("removed $positionStart+$itemCount") }
        })
        // The adapter already holds one row, so adding one record notifies an insert at position 1
        // of count 1. Clearing then removes both rows from position 0.
        adapter.setInComeList(listOf(InComeDetailResp()))
        adapter.clearData()
        assertEquals(listOf("inserted 1+1", "removed 0+2"), notified)
    }

    @Test
    fun contactUsStartsTheDialerAndQQ() {
        val main = MineFixtures.openMine(loggedIn = false)
        main.findViewById<View>(R.id.tv_contact).performClick()
        val contact = TestSupport.next(main, MineCommonActivity::class.java).get()
        contact.findViewById<View>(R.id.tv_call_phone).performClick()
        val dial = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // Calling starts the dialer with the service number from resources; it does not place the
        // call itself.
        assertEquals("tel:" + contact.getString(R.string.b_service_phone_number), dial.data.toString())
        contact.findViewById<View>(R.id.tv_open_qq).performClick()
        val qq = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, qq.action)
        // The QQ button opens a chat through the mqqwpa scheme with the service QQ number.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + contact.getString(R.string.b_service_qq_number), qq.data.toString())
    }
}

/*
 * Checks the mine tab against the fixture server: the name and counts after setup calls, the
 * screen each entry opens for a logged-in user, and that the same entries ask for login when
 * logged out. Data is set up through MineFixtures.call with raw service names and JSON bodies, and
 * only then does MineFixtures.openMine start the screen, so the first load already sees it.
 */
package com.sylarel.supply.home

import android.view.View
import android.widget.TextView
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.mine.FollowedShopActivity
import com.sylarel.supply.mine.MineCommonActivity
import com.sylarel.supply.mine.MineFixtures
import com.sylarel.supply.mine.SeeHistoryActivity
import com.sylarel.supply.mine.SettingActivity
import com.sylarel.supply.mine.account.LoginActivity
import com.sylarel.supply.mine.account.UserInfoEditActivity
import com.sylarel.supply.order.OrderActivity
import com.sylarel.supply.settlein.SettleInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MineFragmentTest : AppTest() {

    @Test
    fun dashboardShowsNameCountsAndOrderBadges() {
        TestSupport.login("13900060001")
        // Sets the nickname that the dashboard later shows. The password fields are sent along in
        // the same update.
        MineFixtures.call("mall.account.mallAccountUpdateInfoApiService", """{"nickName":"Mine Tester","password1":"abc123","password2":"abc123"}""")
        // Two collections, one followed shop, one visited product and one order give the expected
        // counts 2, 1, 1 and 1.
        MineFixtures.call("mall.collect.mallCollectAddCollectApiService", """{"vpId":2002}""")
        MineFixtures.call("mall.collect.mallCollectAddCollectApiService", """{"vpId":3002}""")
        MineFixtures.call("mall.follow.followCompanyApiService", """{"companyId":1}""")
        MineFixtures.call("mall.visit.mallAddVisitProductApiService", """{"productId":1001}""")
        MineFixtures.order()

        val main = MineFixtures.openMine()
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        fun counts() = listOf(text(R.id.collection_cnt), text(R.id.tv_follow_cnt), text(R.id.tv_history_cnt), text(R.id.tv_unpay_num))
        // the counts come in three answers (collections, follows and history, orders): wait for all of them
        TestSupport.waitUntil { main.findViewById<TextView>(R.id.tv_unpay_num).visibility == View.VISIBLE && "0" !in counts() }
        assertEquals("Mine Tester", text(R.id.tv_username))
        assertEquals(listOf("2", "1", "1", "1"), counts())
        // The single order is unpaid, so the to-ship badge stays hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_unsend_num).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.iv_edit).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_settle_in).visibility)
    }

    @Test
    fun eachEntryOpensItsScreen() {
        TestSupport.login("13900060002")
        val main = MineFixtures.openMine()
        val mineCommon = MineCommonActivity::class.java.name
        val order = OrderActivity::class.java.name
        // Maps each entry id to the started class name, followed by # and the page type when the
        // intent carries one; for example, fl_unpay expects the order screen followed by #1.
        val expected = listOf(
                R.id.iv_setting to SettingActivity::class.java.name, R.id.iv_head to UserInfoEditActivity::class.java.name,
                R.id.iv_edit to UserInfoEditActivity::class.java.name, R.id.mine_all_order to "$order#0",
                R.id.fl_unpay to "$order#1", R.id.fl_unsend to "$order#2", R.id.fl_unreciver to "$order#3", R.id.fl_done to "$order#5",
                R.id.tv_reciver_addr to "$mineCommon#address", R.id.tv_fenxiao_income to "$mineCommon#income",
                R.id.cl_collection to "$mineCommon#collection", R.id.tv_contact to "$mineCommon#contactus",
                R.id.tv_fenxiao to "$mineCommon#distribution", R.id.ll_follow_shop to FollowedShopActivity::class.java.name,
                R.id.ll_history to SeeHistoryActivity::class.java.name, R.id.tv_settle_in to SettleInActivity::class.java.name)
        for ((id, screen) in expected) {
            main.findViewById<View>(id).performClick()
            val started = shadowOf(main).nextStartedActivity
            // The page type is the setting_page_type string if present, otherwise the int data
            // extra if that key exists, otherwise none, and then no # suffix is added.
            val extra = started.getStringExtra("setting_page_type") ?: if (started.hasExtra("data")) started.getIntExtra("data", -1) else null
            // The message is the view's resource entry name, so a failure names the entry that
            // broke.
            assertEquals(main.resources.getResourceEntryName(id), screen, started.component!!.className + (extra?.let { "#$it" } ?: ""))
        }
        // a logged-in tap on the name opens nothing; refunds are not there yet
        main.findViewById<View>(R.id.tv_username).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        main.findViewById<View>(R.id.ll_refunds).performClick()
        assertEquals(main.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loggedOutEntriesAskForLogin() {
        val main = MineFixtures.openMine(loggedIn = false)
        assertEquals(main.getString(R.string.home_mine_unlogin), main.findViewById<TextView>(R.id.tv_username).text.toString())
        // When logged out, each of these entries starts the login screen instead of its own.
        for (id in listOf(R.id.tv_username, R.id.iv_head, R.id.cl_collection, R.id.fl_unpay, R.id.tv_settle_in, R.id.ll_history)) {
            main.findViewById<View>(id).performClick()
            assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // Contact us needs no login and still opens the shared mine screen with the contactus page
        // type.
        main.findViewById<View>(R.id.tv_contact).performClick()
        assertEquals("contactus", shadowOf(main).nextStartedActivity.getStringExtra("setting_page_type"))
    }
}

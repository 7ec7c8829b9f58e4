/*
 * Tests the followed-shops screen. It follows shops 1, 2 and 3 through the app's API, then opens
 * the list and checks that a closed shop is marked and opens nothing. It filters to open shops
 * through the status popup and checks that a row's contact button starts a chat and a row tap
 * opens the shop. Finally it unfollows the two shown shops in manage mode and reads the follow
 * list back from the server. rows keeps only recycler children that hold a shop name, so other
 * item views are not counted.
 */
package com.sylarel.supply.mine

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.http.bean.FollowShopReq
import com.sylarel.supply.http.bean.ShopProductReq
import com.sylarel.supply.im.ImTestSupport
import com.sylarel.supply.shop.ShopDetailActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class FollowedShopActivityTest : AppTest() {

    private val api get() = RetrofitSingleton.instant

    private fun rows(screen: FollowedShopActivity) = ImTestSupport.rows(screen.findViewById(R.id.recycler_view))
            .filter { it.findViewById<View>(R.id.tv_shop_name) != null }

    private fun name(row: View) = row.findViewById<TextView>(R.id.tv_shop_name).text.toString()

    @Test
    fun followedShopsFilterChatOpenAndUnfollowInBulk() {
        TestSupport.login("13900030051")
        runBlocking {
            // Only the shop id is set in each follow request; the other request fields are left
            // null.
            for (id in listOf("1", "2", "3")) api.getShopFollowOperationAction(HttpUtil.createRequestParamMap(
                    "mall.follow.followCompanyApiService", CommonUtil.toJson(ShopProductReq(id, null, null, null, null, null, null)))).await()
        }
        val screen = TestSupport.start(FollowedShopActivity::class.java).get()
        TestSupport.waitUntil { rows(screen).size == 3 }
        val closed = rows(screen).first { name(it) == "安吉茶园合作社" }
        assertEquals(View.VISIBLE, closed.findViewById<View>(R.id.ll_close).visibility)
        closed.performClick()
        // Tapping a closed shop starts no activity.
        assertNull(shadowOf(screen).nextStartedActivity)

        // only open shops
        screen.findViewById<View>(R.id.tv_show_select_status).performClick()
        // The filter choices live in a popup window, reached through Robolectric's latest popup on
        // the application.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tv_open).performClick()
        TestSupport.waitUntil { rows(screen).size == 2 }
        val row = rows(screen).first { name(it) == "杭州织梦服饰厂" }
        row.findViewById<View>(R.id.tv_contact).performClick()
        // The contact button opens a one-to-one chat with the shop's IM account.
        assertEquals("spyyx_9001", shadowOf(screen).nextStartedActivity.getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT))
        row.performClick()
        val shop = shadowOf(screen).nextStartedActivity
        assertEquals(ShopDetailActivity::class.java.name to "1", shop.component!!.className to shop.getStringExtra("shopId"))

        // manage: select both rows, delete, confirm
        screen.findViewById<View>(R.id.tv_title_right).performClick()
        // In manage mode a row tap selects the row instead of opening it, so both open shops are
        // selected.
        rows(screen).forEach { it.performClick() }
        screen.findViewById<View>(R.id.tv_delete).performClick()
        (TestSupport.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { rows(screen).isEmpty() }
        val left = runBlocking {
            api.getShopFollowListAction(HttpUtil.createRequestParamMap("mall.follow.getMyFollowCompanyListApiService",
                    CommonUtil.toJson(FollowShopReq(1, 50, null)))).await().data
        }
        // The closed shop was hidden by the filter and so never selected, which leaves it as the
        // only followed shop.
        assertEquals(listOf("安吉茶园合作社"), left.map { it.companyName })
    }
}

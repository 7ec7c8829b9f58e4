/*
 * Robolectric tests of the shop page: most of them open ShopDetailActivity for a shop id through
 * open(), tap its views and wait for data to show up, checking what appears by view id and text.
 * Helpers read tab labels and product titles so that assertions compare plain strings and lists.
 * Some tests also follow the activities that the page starts (login, chat, category picker,
 * in-shop search, company info) by reading the started intents. Others check the server itself, or
 * a plain class such as ShopInfoResp or GlideRoundTransform, with no page opened. Each step waits
 * for the one before, because every tap triggers loads that finish later.
 */
package com.sylarel.supply.shop

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.AppTest
import com.sylarel.supply.HomeTestKit.assertFirstAtLeft
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.http.bean.ShopInfoResp
import com.sylarel.supply.http.bean.ShopProductReq
import com.sylarel.supply.im.ImTestSupport
import com.sylarel.supply.im.ImTestSupport.findText
import com.sylarel.supply.mine.MineCommonActivity
import com.sylarel.supply.mine.account.LoginActivity
import com.sylarel.supply.widget.GlideRoundTransform
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest

class ShopDetailActivityTest : AppTest() {

    /**
     * Starts the activity with the shop id as the "shopId" extra, then waits until the tab layout
     * holds both tabs, so that callers never read tabs before they are added.
     */
    private fun open(shopId: String): ShopDetailActivity {
        val shop = TestSupport.start(ShopDetailActivity::class.java, Intent().putExtra("shopId", shopId)).get()
        TestSupport.waitUntil { shop.findViewById<TabLayout>(R.id.shop_detail_tab_layout).tabCount == 2 }
        return shop
    }

    /**
     * Text of tab i as its custom view shows it; the !! calls fail the test if the tab or its
     * custom view is missing.
     */
    private fun tabLabel(shop: Activity, i: Int) = shop.findViewById<TabLayout>(R.id.shop_detail_tab_layout)
            .getTabAt(i)!!.customView!!.findViewById<TextView>(R.id.tv_tab_name).text.toString()

    /** Names of the products the product grid under [root] holds, in order. */
    private fun names(root: View) = ImTestSupport.rows(root.findViewById(R.id.recycler_view))
            .mapNotNull { it.findViewById<TextView>(R.id.tv_title)?.text?.toString() }

    @Test
    fun shopShowsItsInfoHomeTabAndSortsAllProducts() {
        val shop = open("1")
        // The home tab's product list has loaded once this product title appears anywhere in the
        // window.
        TestSupport.waitUntil { findText(shop.window.decorView, "碎花雪纺连衣裙") != null }
        assertEquals("杭州织梦服饰厂", shop.findViewById<TextView>(R.id.tv_shop_detail_top_shop_name).text.toString())
        // The second label carries the product count in brackets when it is known: 4 here, the
        // same four products the All tab lists below, against three on the home tab.
        assertEquals(listOf("Home", "All products (4)"), listOf(tabLabel(shop, 0), tabLabel(shop, 1)))
        val home = shop.supportFragmentManager.fragments.first { it is ShopHomeFragment }.requireView()
        assertEquals("本厂直供，支持混批", home.findViewById<TextView>(R.id.tv_shop_notice).text.toString())
        assertEquals(2, home.findViewById<RecyclerView>(R.id.rv_factory).adapter!!.itemCount)
        assertEquals(listOf("碎花雪纺连衣裙", "纯棉圆领T恤", "春季休闲夹克"), names(home))
        // a factory picture's holder bound again for the other picture loads that one
        val factory = home.findViewById<RecyclerView>(R.id.rv_factory)
        // Builds a holder straight from the adapter so that one ImageView can be bound twice in a
        // row; view type 0 is used for the picture rows.
        val picture = factory.adapter!!.createViewHolder(factory, 0)
        val image = picture.itemView.findViewById<ImageView>(R.id.iv_image)
        factory.adapter!!.bindViewHolder(picture, 0)
        // The wait below needs the tag to change after binding position 1, which shows that a
        // reused holder does not keep the first picture.
        TestSupport.waitUntil { image.tag != null }
        val first = image.tag
        factory.adapter!!.bindViewHolder(picture, 1)
        TestSupport.waitUntil { image.tag != null && image.tag != first }

        // Page 1 of the pager is the All products fragment, whose list loads by itself.
        shop.findViewById<ViewPager>(R.id.vp_shop_detail).currentItem = 1
        val all = shop.supportFragmentManager.fragments.first { it is ShopAllProductFragment }.requireView()
        TestSupport.waitUntil { names(all).size == 4 }
        assertFirstAtLeft(all.findViewById(R.id.recycler_view))
        // Records the start position of every insertion that the adapter announces, to see where
        // the re-sorted list lands.
        val inserted = ArrayList<Int>()
        all.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted.add(positionStart) }
        })
        all.findViewById<View>(R.id.ll_sort_price).performClick()
        // The first price tap puts 春季休闲夹克 first.
        TestSupport.waitUntil { names(all).firstOrNull() == "春季休闲夹克" }
        // the sorted list replaces the old one: inserted right after the refresh header
        assertEquals(1, inserted.last())
        // A second tap reverses the price order: 春季休闲夹克 moves from first to last and 纯棉圆领T恤 leads.
        all.findViewById<View>(R.id.ll_sort_price).performClick()
        TestSupport.waitUntil { names(all).firstOrNull() == "纯棉圆领T恤" }
        assertEquals(listOf("纯棉圆领T恤", "碎花雪纺连衣裙", "商务长袖衬衫", "春季休闲夹克"), names(all))
        // For this data, sorting by sales is expected to give the same order as the second price
        // sort.
        all.findViewById<View>(R.id.tv_sell).performClick()
        TestSupport.waitUntil { names(all) == listOf("纯棉圆领T恤", "碎花雪纺连衣裙", "商务长袖衬衫", "春季休闲夹克") }
    }

    @Test
    fun emptyFactoryPicturesDecodeToNone() {
        val info = ShopInfoResp().apply { factoryPics = "" }
        // decodeJson fills factoryPicsList from factoryPics; an empty string must leave the list
        // empty rather than fail or add entries.
        info.decodeJson()
        assertTrue(info.factoryPicsList.isEmpty())
    }

    @Test
    fun roundedCornersKeepTheirOwnRadiusAndCacheKey() {
        // Disk cache key of a transform: the SHA-256 digest of the bytes that Glide's
        // updateDiskCacheKey writes into it.
        fun key(t: GlideRoundTransform) = MessageDigest.getInstance("SHA-256").also { t.updateDiskCacheKey(it) }.digest().toList()
        // the factory pictures are rounded by 4px, the product cards by 6dp
        val small = GlideRoundTransform(4)
        val large = GlideRoundTransform(18)
        // Radii 4 and 18 must differ, or the disk cache could serve images rounded for one radius
        // to the other; two transforms of radius 4 must agree, so their cached results are shared.
        assertNotEquals(key(small), key(large))
        assertEquals(key(small), key(GlideRoundTransform(4)))
    }

    @Test
    fun failedProductCountStillGivesTheTabs() {
        val shop = open("999")
        // For shop 999 no count is obtained, yet open() still sees two tabs and the second label
        // has no bracketed count.
        assertEquals(listOf("Home", "All products"), listOf(tabLabel(shop, 0), tabLabel(shop, 1)))
    }

    @Test
    fun followNeedsLoginThenFollowsAndUnfollowsOnTheServer() {
        val anonymous = open("2")
        // While logged out, tapping follow only shows a toast and starts LoginActivity.
        anonymous.findViewById<View>(R.id.tv_shop_detail_top_goto_focus).performClick()
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(anonymous).nextStartedActivity.component!!.className)

        // The shop is opened again after login, so the new page is built with the logged-in user.
        TestSupport.login("13900030041")
        val shop = open("2")
        val follow = shop.findViewById<TextView>(R.id.tv_shop_detail_top_goto_focus)
        // Asks the server directly whether the user follows shop 2, using the same request map the
        // app sends: a service name plus the JSON of a ShopProductReq that holds only the shop id;
        // runBlocking lets the test wait on await().
        fun followed() = runBlocking {
            RetrofitSingleton.instant.getShopFollowStateAction(HttpUtil.createRequestParamMap("mall.follow.getIsFollowedCompanyApiService",
                    CommonUtil.toJson(ShopProductReq("2", null, null, null, null, null, null)))).await().data
        }
        follow.performClick()
        // Waits for the label to flip and only then checks the server, so a label that changed
        // without a server call would fail.
        TestSupport.waitUntil { follow.text.toString() == "Following" }
        assertTrue(followed())
        follow.performClick()
        TestSupport.waitUntil { follow.text.toString() == "Follow" }
        assertFalse(followed())
    }

    @Test
    fun chatWithTheShopOpensTheSellersChat() {
        ImTestSupport.start("13900030042")
        val shop = open("2")
        // The chat tap comes only after the shop name has been filled in from the loaded shop
        // info.
        TestSupport.waitUntil { shop.findViewById<TextView>(R.id.tv_shop_detail_top_shop_name).text.isNotEmpty() }
        shop.findViewById<View>(R.id.ll_shop_detail_bottom_chat).performClick()
        val chat = shadowOf(shop).nextStartedActivity
        assertEquals(P2PMessageActivity::class.java.name, chat.component!!.className)
        // Shop 2's seller chat is opened with account spyyx_9002 in EXTRA_ACCOUNT.
        assertEquals("spyyx_9002", chat.getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT))
    }

    @Test
    fun shareCopiesTheLinkOrHandsTheRequestToWeChat() {
        val shop = open("1")
        shop.findViewById<View>(R.id.tv_shop_detail_top_share).performClick()
        // The share menu is a PopupWindow, taken as the latest one shown in the application.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        assertEquals(View.GONE, popup.contentView.findViewById<View>(R.id.tv_pop_dy).visibility)
        popup.contentView.findViewById<View>(R.id.tv_pop_copy).performClick()
        val clip = shop.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // Only the end of the link, path plus companyId=1, is checked, so the host part may vary.
        assertTrue(clip, clip.endsWith("shopShare.html?companyId=1"))
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast())
        assertFalse(popup.isShowing)

        // Second round: the WeChat option must also close the popup; what is handed to WeChat is
        // not checked.
        shop.findViewById<View>(R.id.tv_shop_detail_top_share).performClick()
        popup.contentView.findViewById<View>(R.id.tv_pop_wx).performClick()
        assertFalse(popup.isShowing)
    }

    @Test
    fun searchInShopByCategoryAndKeyword() {
        val shop = open("1")
        shop.findViewById<View>(R.id.ll_shop_detail_bottom_category).performClick()
        // The category list opens in MineCommonActivity and must include 全部分类 as well as the
        // shop's categories.
        val categories = TestSupport.next(shop, MineCommonActivity::class.java).get()
        TestSupport.waitUntil { findText(categories.window.decorView, "经典款") != null }
        assertNotNull(findText(categories.window.decorView, "全部分类"))
        ImTestSupport.up(findText(categories.window.decorView, "经典款")!!, R.id.ll_content).performClick()
        // Picking 经典款 opens SearchInShopActivity with two of shop 1's four products, in any order.
        val search = TestSupport.next(categories, SearchInShopActivity::class.java).get()
        TestSupport.waitUntil { names(search.window.decorView).size == 2 }
        assertEquals(setOf("商务长袖衬衫", "春季休闲夹克"), names(search.window.decorView).toSet())
        assertFirstAtLeft(search.findViewById(R.id.recycler_view))

        // an empty keyword is ignored; a keyword narrows the list
        search.findViewById<View>(R.id.tv_search).performClick()
        TestSupport.advance(500)
        assertEquals(2, names(search.window.decorView).size)
        // 夹克 matches only 春季休闲夹克 of the two results.
        search.findViewById<EditText>(R.id.et_search).setText("夹克")
        search.findViewById<View>(R.id.tv_search).performClick()
        TestSupport.waitUntil { names(search.window.decorView) == listOf("春季休闲夹克") }

        // picking another category from the search opens a new search and closes this one
        search.findViewById<View>(R.id.iv_category).performClick()
        // The category icon starts the picker for a result; Robolectric only records that start,
        // so the picker is built from the recorded intent.
        val request = shadowOf(search).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(MineCommonActivity::class.java, request.intent).setup().get()
        TestSupport.waitUntil { findText(picker.window.decorView, "春夏新款") != null }
        ImTestSupport.up(findText(picker.window.decorView, "春夏新款")!!, R.id.ll_content).performClick()
        // Choosing 春夏新款 closes the picker and starts a new search with category id 101.
        assertTrue(picker.isFinishing)
        assertEquals("101", shadowOf(picker).nextStartedActivity.getStringExtra("shopCategoryId"))
        // Returning RESULT_OK to the old search makes it finish.
        shadowOf(search).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(search.isFinishing)
    }

    @Test
    fun companyInfoPageShowsTheShopsDetails() {
        val shop = open("2")
        shop.findViewById<View>(R.id.ll_shop_detail_bottom_info).performClick()
        val info = TestSupport.next(shop, MineCommonActivity::class.java).get()
        TestSupport.waitUntil { findText(info.window.decorView, "永康厨具实业") != null }
        // Each of these texts from shop 2's details must appear somewhere on the page;
        // assertNotNull names any missing text in its message.
        for (text in listOf("浙江省 金华市 永康市 五金城8号", "锅具 刀具", "永厨", "李刚", "13900000002", "yk_chuju"))
            assertNotNull(text, findText(info.window.decorView, text))
    }
}

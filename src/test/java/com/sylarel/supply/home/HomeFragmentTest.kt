/*
 * Exercises the home tab: the feed with its banner, live zone and recommended products, the
 * category tabs that swap the feed for a pager of per-category pages, the search bar and category
 * link, and the scan button whose result is read as a product link. Each test starts MainActivity
 * through HomeTestKit and checks navigation by reading the next started intent from the
 * Robolectric shadow. That read pops one intent at a time, so each click is checked right after
 * it, and a null read means the click started nothing.
 */
package com.sylarel.supply.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sylarel.supply.AppTest
import com.sylarel.supply.CommonWebViewActivity
import com.sylarel.supply.HomeTestKit.assertOpensProduct
import com.sylarel.supply.HomeTestKit.clickText
import com.sylarel.supply.HomeTestKit.find
import com.sylarel.supply.HomeTestKit.pullToRefresh
import com.sylarel.supply.HomeTestKit.row
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.CategoryResp
import com.sylarel.supply.TestSupport.advance
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.product.LivingProductActivity
import com.sylarel.supply.search.SearchActivity
import com.sylarel.ywcommonview.zxing.android.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class HomeFragmentTest : AppTest() {

    @Test
    fun theFeedRefreshesAndItsBannerLiveZoneAndProductsOpenTheirScreens() {
        val main = com.sylarel.supply.HomeTestKit.main()
        val rv = main.findViewById<RecyclerView>(R.id.recycler_view)
        val tabs = main.findViewById<View>(R.id.indicator)
        // Every tab title must be present before the pull, because the refresh check below
        // compares tab views by identity.
        for (tab in listOf("首页", "服装", "家居", "食品")) assertTrue(tab, find(tabs) { it is TextView && it.text == tab } != null)

        // A pull asks for the feed again: the answer rebuilds the tabs; then the refresh header closes.
        val clothes = find(tabs) { it is TextView && it.text == "服装" }
        pullToRefresh(rv)
        // Compared with !==, so a refresh that kept the old views would leave the same instance;
        // only a rebuilt indicator ends the wait.
        waitUntil { advance(100); find(tabs) { it is TextView && it.text == "服装" } !== clothes }
        // Row 0 is the refresh header, and its height falling back to zero shows that the refresh
        // has closed.
        waitUntil { advance(100); row(rv, 0).height == 0 }

        // Banner 1 links to a page; banner 2 has no link and opens nothing.
        val pages = find(row(rv, 1)) { it is ViewPager } as ViewGroup
        pages.getChildAt(1).performClick()
        // A null next intent means the banner without a link started nothing.
        assertNull(shadowOf(main).nextStartedActivity)
        pages.getChildAt(0).performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, web.component!!.className)
        // The linked banner opens the web screen and passes its address in the data extra.
        assertEquals("https://www.example.com/spring", web.getStringExtra("data"))

        // Row 3 of the feed is the live zone: its top image opens the live product list, and its
        // first hot item opens a product.
        val live = row(rv, 3)
        live.findViewById<View>(R.id.iv_top_view).performClick()
        assertEquals(LivingProductActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        (live.findViewById<RecyclerView>(R.id.rv_hot)).getChildAt(0).performClick()
        assertOpensProduct(shadowOf(main).nextStartedActivity)

        row(rv, 5).performClick() // the first recommended product
        assertOpensProduct(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun aCategoryTabShowsThatCategorysFeedAndBackHome() {
        val main = com.sylarel.supply.HomeTestKit.main()
        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        // Pager order is the home entry at index 0 followed by the categories, so indexOf gives
        // the expected current page.
        val pages = listOf("首页", "服装", "家居", "食品", "数码")
        // Titles and round icons move between the pages and 首页 back to the feed; 服装, built beside others and
        // dropped unseen, still loads when shown.
        for ((bar, name) in listOf(R.id.indicator to "数码", R.id.indicator to "家居", R.id.indicator to "首页",
                R.id.rv_icon to "食品", R.id.indicator to "首页", R.id.rv_icon to "数码", R.id.indicator to "服装")) {
            // Each step clicks a title in the tab indicator or a round icon in rv_icon. The home
            // entry shows the feed list, and any other entry hides the feed and moves the pager to
            // that category's index.
            clickText(main.findViewById(bar), name)
            // The assertion message is the name, so a failure tells which step broke.
            assertEquals(name, name == "首页", main.findViewById<View>(R.id.recycler_view).visibility == View.VISIBLE)
            if (name != "首页") assertEquals(name, pages.indexOf(name), pager.currentItem)
        }
        assertEquals(View.VISIBLE, pager.visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.recycler_view).visibility)
        // The page is picked among HomeFragment's child fragments by the CategoryBean in its data
        // argument, not by its position.
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }
        val page = home.childFragmentManager.fragments.filterIsInstance<HomeSubFragment>()
                .first { it.arguments!!.getParcelable<CategoryResp.CategoryBean>("data")!!.name == "服装" }
        val sub = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Waits for four rows that have a title view. ImTestSupport.rows binds every adapter item
        // whether or not it is laid out, so rows off screen count too.
        waitUntil { com.sylarel.supply.im.ImTestSupport.rows(sub).count { it.findViewById<View>(R.id.tv_title) != null } == 4 }
        row(sub, 2).performClick()
        assertOpensProduct(shadowOf(main).nextStartedActivity, "杭州织梦服饰厂") // every 服装 product is of this shop
    }

    @Test
    fun theCategoryLinkAndTheSearchBarOpenTheirScreens() {
        val main = com.sylarel.supply.HomeTestKit.main()
        // The search bar starts the search screen, while the category link switches to the
        // category tab instead of starting an activity.
        main.findViewById<View>(R.id.ll_search).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.tv_home_category).performClick()
        assertTrue(main.findViewById<RadioButton>(R.id.rb_category).isChecked)
        val category = main.supportFragmentManager.fragments.first { it is CategoryFragment }
        assertTrue(category.isVisible)
    }

    @Test
    fun aScannedProductCodeOpensTheProductAndOtherCodesAreRefused() {
        val main = com.sylarel.supply.HomeTestKit.main()
        // Camera and storage permissions are granted before the first scan, so the scan button is
        // tested with them held.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Clicks the scan button and checks that the capture screen was started for a result. It
        // then clears the started list, so the capture intent is not later read as the product
        // screen, and hands text back as the codedContent extra of an OK result.
        val scanned = { text: String ->
            main.findViewById<View>(R.id.iv_take_cap).performClick()
            val scan = shadowOf(main).nextStartedActivityForResult
            assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)
            shadowOf(main).clearNextStartedActivities()
            shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("codedContent", text))
        }
        // A product share link that carries a vpId opens that product.
        scanned("https://h5.supplier-portal.example/productShare.html?vpId=2003")
        assertOpensProduct(shadowOf(main).nextStartedActivity, "永康厨具实业")

        // A shop's link, plain text and a product link without its id are no product of the mall.
        for (text in listOf("https://h5.supplier-portal.example/shopShare.html?companyId=1", "hello",
                "https://h5.supplier-portal.example/productShare.html?vpId=")) {
            // The toast record is reset for each case, so each check sees only the toast of its
            // own scan.
            ShadowToast.reset()
            scanned(text)
            // The message is the scanned text, so a failure names the failing case.
            assertEquals(text, main.getString(R.string.scan_failed_tip), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(main).nextStartedActivity)
        }
    }
}

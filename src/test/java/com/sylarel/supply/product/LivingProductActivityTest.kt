/*
 * Tests LivingProductActivity, a ViewPager of ProductLivingFragment pages under a MagicIndicator
 * tab strip. The test waits for the category tabs. It then waits for page 0's list and for the
 * fragment's private mRequestCnt counter to reach zero. Next it clicks three tabs in turn, each
 * time waiting for the current page's requests to end. Finally it checks which page is current,
 * what that category page lists, and that a row opens its product.
 */
package com.sylarel.supply.product

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sylarel.supply.AppTest
import com.sylarel.supply.HomeTestKit.assertOpensProduct
import com.sylarel.supply.HomeTestKit.find
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LivingProductActivityTest : AppTest() {

    /** The zone's page [index] and its product list. */
    private fun pageOf(screen: LivingProductActivity, index: Int) =
            (screen.findViewById<ViewPager>(R.id.vp_pager).adapter as FragmentPagerAdapter).getItem(index) as ProductLivingFragment

    private fun page(screen: LivingProductActivity, index: Int): RecyclerView =
            pageOf(screen, index).requireView().findViewById(R.id.recycler_view)

    private fun titlesOf(rv: RecyclerView): List<String> {
        // Advances the clock 50 ms first so pending binding is done. Rows without a tv_title are
        // skipped.
        TestSupport.advance(50)
        return (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.tv_title)?.text?.toString() }
    }

    @Test
    fun theZoneShowsAllLiveProductsThenOneCategorysAndOpensOne() {
        val screen = TestSupport.start(LivingProductActivity::class.java).get()
        val tabs = screen.findViewById<View>(R.id.indicator)
        // Tabs are found by their text among the ClipPagerTitleView children of the indicator.
        val tab = { name: String -> find(tabs) { it is ClipPagerTitleView && it.text == name } }
        waitUntil { tab("服装") != null }
        for (name in listOf("全部", "家居", "食品")) assertTrue(name, tab(name) != null)

        // A page is left once all its requests have answered.
        val pending = ProductLivingFragment::class.java.getDeclaredField("mRequestCnt").apply { isAccessible = true }
        // Page 0 is the all-categories page, so it needs at least four titles before the test goes
        // on.
        waitUntil { titlesOf(page(screen, 0)).size >= 4 && pending.getInt(pageOf(screen, 0)) == 0 } // the live products of every category
        assertTrue(titlesOf(page(screen, 0)).containsAll(listOf("碎花雪纺连衣裙", "不粘炒锅32cm")))

        // 服装 is built unseen and dropped before it shows.
        val pager = screen.findViewById<ViewPager>(R.id.vp_pager)
        for (name in listOf("家居", "数码", "服装")) {
            tab(name)!!.performClick()
            // Waits on the requests of whichever page is current after the click, so a tab is not
            // clicked while the previous page is still loading.
            waitUntil { pending.getInt(pageOf(screen, pager.currentItem)) == 0 }
        }
        // After the three clicks the pager's current index is 1, and page 1 is the one that shows
        // the clothing category.
        assertEquals(1, pager.currentItem)
        val clothes = page(screen, 1)
        waitUntil { titlesOf(clothes).isNotEmpty() }
        assertEquals(setOf("碎花雪纺连衣裙", "纯棉圆领T恤"), titlesOf(clothes).toSet())
        assertEquals("服装", (find(clothes) { it.id == R.id.tv_category } as TextView).text.toString())
        // Climbs from the first title up to the row that is a direct child of the list, then
        // clicks that row.
        find(clothes) { it.id == R.id.tv_title }!!.let { var v = it; while (v.parent !== clothes) v = v.parent as View; v }.performClick()
        // HomeTestKit.assertOpensProduct checks the started intent against the shop name given.
        assertOpensProduct(shadowOf(screen).nextStartedActivity, "杭州织梦服饰厂")
    }
}

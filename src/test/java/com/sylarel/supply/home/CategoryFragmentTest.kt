/*
 * Drives the category tab of the main screen under Robolectric: it switches to the tab, waits for
 * the two lists to fill from the fixture server, and checks the main categories on the left and
 * the grouped sub-categories on the right. It then follows a level 2 and a level 3 sub-category
 * into the search result screen. Every wait advances the main looper in 20 ms steps through
 * TestSupport.advance until its condition holds, because the lists fill asynchronously.
 */
package com.sylarel.supply.home

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylarel.supply.AppTest
import com.sylarel.supply.HomeTestKit.clickText
import com.sylarel.supply.HomeTestKit.find
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.search.SearchResultActivity
import com.sylarel.supply.search.SearchResultActivityTest.Companion.titles
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CategoryFragmentTest : AppTest() {

    /**
     * Collects, depth first and in child order, the text of every TextView under root (root
     * included) whose id is id. Only ViewGroups are descended into, so rows a RecyclerView has not
     * attached yet are not seen, and callers wait for the list to have children first.
     */
    private fun texts(root: View, id: Int): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.id == id && v is TextView) out.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    @Test
    fun theTreeShowsEachMainCategorysChildrenAndSearchesALevel2Or3Category() {
        val main = com.sylarel.supply.HomeTestKit.startMain()
        main.findViewById<RadioButton>(R.id.rb_category).performClick()
        val left = main.findViewById<RecyclerView>(R.id.rv_main_category)
        val right = main.findViewById<RecyclerView>(R.id.rv_sub_category)
        // The wait asks for at least three left rows, since the next check reads three, and for
        // any right row.
        waitUntil { TestSupport.advance(20); left.childCount >= 3 && right.childCount > 0 }
        assertEquals(listOf("服装", "家居", "食品"), texts(left, R.id.tv_main_category).take(3))
        assertEquals(listOf("女装", "男装"), texts(right, R.id.tv_sub_title))
        // Scoped to the first right row, so only the third-level entries of the first group are
        // read and the other group's entries are not mixed in.
        assertEquals(listOf("连衣裙", "T恤"), texts(right.getChildAt(0), R.id.tv_sub_category))

        // Switching to another main category and back shows that the right list is rebuilt from
        // the selection and not left over from the first load.
        clickText(left, "食品")
        waitUntil { TestSupport.advance(20); texts(right, R.id.tv_sub_title) != listOf("女装", "男装") }
        clickText(left, "服装")
        waitUntil { TestSupport.advance(20); texts(right, R.id.tv_sub_title) == listOf("女装", "男装") }

        clickText(right, "女装") // level 2: its products
        // A level-2 tap starts the search result screen with the sub-category id as the cateLev2Id
        // extra, and that intent is then run as its own activity.
        val lev2 = shadowOf(main).nextStartedActivity
        assertEquals("11", lev2.getStringExtra("cateLev2Id"))
        val results2 = Robolectric.buildActivity(SearchResultActivity::class.java, lev2).setup().get()
        waitUntil { titles(results2).isNotEmpty() }
        assertEquals(setOf("碎花雪纺连衣裙", "纯棉圆领T恤"), titles(results2).toSet())
        // The result screen's title is the name of the tapped sub-category.
        assertEquals("女装", results2.findViewById<TextView>(R.id.tv_title).text.toString())

        clickText(right, "连衣裙") // level 3
        val results3 = Robolectric.buildActivity(SearchResultActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitUntil { titles(results3).isNotEmpty() }
        assertEquals(listOf("碎花雪纺连衣裙"), titles(results3))
        // find returns null when no empty view is shown, so the level-3 results are on screen and
        // not replaced by the empty state.
        assertEquals(null, find(results3.window.decorView) { it.id == R.id.empty_view && it.isShown })
    }
}

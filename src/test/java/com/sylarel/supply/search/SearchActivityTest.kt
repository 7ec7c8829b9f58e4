/*
 * Robolectric tests drive the search screen, where a keyword is typed into the title field and
 * submitted through the toolbar's search action. A blank keyword starts nothing, while a real one
 * finishes the screen and starts the result screen with the word in the "data" extra. The history
 * chips are read from the flexbox on newly started screens, so the checks show that saved words
 * outlast one screen instance. The same path covers the confirm dialog that clears them. The
 * companion search helper is also used by SearchResultActivityTest, which passes in a screen it
 * built itself.
 */
package com.sylarel.supply.search

import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.flexbox.FlexboxLayout
import com.sylarel.supply.AppTest
import com.sylarel.supply.HomeTestKit.assertOpensProduct
import com.sylarel.supply.HomeTestKit.clickText
import com.sylarel.supply.HomeTestKit.row
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.search.SearchResultActivityTest.Companion.titles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SearchActivityTest : AppTest() {

    companion object {
        /** Types [word] and taps the search action; returns the search screen. */
        fun search(word: String, screen: SearchActivity = TestSupport.start(SearchActivity::class.java).get()): SearchActivity {
            screen.findViewById<EditText>(R.id.et_title).setText(word)
            // performIdentifierAction fires the menu item as a tap would, so the search runs
            // without touching the toolbar's views.
            screen.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_search, 0)
            return screen
        }
    }

    private fun history(screen: SearchActivity): List<String> {
        val chips = screen.findViewById<FlexboxLayout>(R.id.fl_history)
        // Returns chip labels in child order, which the history test reads as newest first.
        return (0 until chips.childCount).map { chips.getChildAt(it).findViewById<TextView>(R.id.tv_search_history_item).text.toString() }
    }

    @Test
    fun aKeywordSearchShowsItsProductsAndOneOpens() {
        // Both the empty and the whitespace-only keyword must start no screen and leave the search
        // screen open.
        for (word in listOf("", "   ")) {
            val empty = search(word)
            assertNull(shadowOf(empty).nextStartedActivity)
            assertFalse(empty.isFinishing)
        }
        // The blank searches must not have saved anything to the history either.
        assertEquals(0, history(TestSupport.start(SearchActivity::class.java).get()).size)

        val screen = search("茶")
        assertTrue(screen.isFinishing)
        // The intent the search started is fed into a new result screen, which should show the
        // keyword as its title.
        val results = Robolectric.buildActivity(SearchResultActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        assertEquals("茶", results.findViewById<TextView>(R.id.tv_title).text.toString())
        waitUntil { titles(results).size == 3 }
        assertTrue(titles(results).containsAll(listOf("明前安吉白茶250g", "西湖龙井罐装", "茶具旅行套装")))
        row(results.findViewById(R.id.recycler_view), 1).findViewById<android.view.View>(R.id.ll_content).performClick()
        assertOpensProduct(shadowOf(results).nextStartedActivity, "安吉茶园合作社")
    }

    @Test
    fun historyKeepsTheLatestWordsFirstSearchesAgainAndClears() {
        search("T恤;衬衫")
        search("连衣裙")
        search("T恤")
        val screen = TestSupport.start(SearchActivity::class.java).get()
        // Each word once, newest first; a keyword with ';' comes back as its parts (the stored list is ';'-joined).
        assertEquals(listOf("T恤", "连衣裙", "衬衫"), history(screen))

        clickText(screen.findViewById(R.id.fl_history), "连衣裙")
        // Tapping a chip starts the search with that word at once.
        assertEquals("连衣裙", shadowOf(screen).nextStartedActivity.getStringExtra("data"))

        val again = TestSupport.start(SearchActivity::class.java).get()
        assertEquals(listOf("T恤", "连衣裙", "衬衫"), history(again)) // a tapped word is not saved again
        again.findViewById<android.view.View>(R.id.iv_clear).performClick()
        (TestSupport.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { true }
        // The negative button keeps all three chips.
        assertEquals(3, history(again).size)
        again.findViewById<android.view.View>(R.id.iv_clear).performClick()
        (TestSupport.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
        assertEquals(0, history(again).size)
        again.mPresenter!!.getHistorySearchWords() // read again: nothing is left to show
        assertEquals(0, history(again).size)
        // A freshly started screen shows the clear was stored, not only removed from the view.
        assertEquals(0, history(TestSupport.start(SearchActivity::class.java).get()).size)
    }
}

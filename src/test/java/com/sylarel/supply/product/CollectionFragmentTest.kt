/*
 * Tests the product collection page that MineCommonActivity shows for the "collection" page type.
 * open logs a new shopper in, collects three products through the server and waits for all three
 * rows. The tests then filter by sale status through a popup, open rows or remove them. They
 * compare what the list shows with what collected() reads back from the server. Each test uses its
 * own mobile number, so the collections of different tests stay apart.
 */
package com.sylarel.supply.product

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.http.bean.CollectResp
import com.sylarel.supply.mine.MineCommonActivity
import com.sylarel.supply.mine.MineFixtures
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CollectionFragmentTest : AppTest() {

    /**
     * Reads page 1 of the shopper's collection straight from the server. The reply's success flag
     * is not checked here.
     */
    private fun collected(): List<CollectResp> = runBlocking {
        RetrofitSingleton.instant.getCollectProductListAction(HttpUtil.createRequestParamMap(
                "mall.collect.mallCollectGetCollectListApiService", """{"cpage":1}""")).await().data
    }

    /** Collects the products (1005 is off the shelf) and opens the collection as the Mine tab does. */
    private fun open(mobile: String): Activity {
        TestSupport.login(mobile)
        // Collecting one off-shelf product along with two on-sale ones gives both filter choices
        // at least one row.
        for (vpId in listOf(1005, 2002, 3002)) MineFixtures.call("mall.collect.mallCollectAddCollectApiService", """{"vpId":$vpId}""")
        val activity = TestSupport.start(MineCommonActivity::class.java, Intent().putExtra("setting_page_type", "collection")).get()
        // The page loads asynchronously. Three titles mean every collected product has a row.
        waitUntil { shown(activity).size == 3 }
        return activity
    }

    /**
     * Returns the titles of the rows now in the list, read from their tv_title views.
     */
    private fun shown(activity: Activity) = MineFixtures.texts(activity.findViewById(R.id.recycler_view), R.id.tv_title)

    private fun filter(activity: Activity, choice: Int) {
        activity.findViewById<View>(R.id.tv_show_select_status).performClick()
        // The filter choices live in the latest popup window the application shows, not in the
        // activity's own view tree.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(choice).performClick()
    }

    @Test
    fun browseFilterByStatusAndOpenAProduct() {
        val activity = open("13900060041")
        // Splits the server's names by status == 1: true holds the on-sale products and false the
        // others. Each group keeps server order for comparing with the filtered list.
        val byStatus = collected().groupBy { it.status == 1 }.mapValues { e -> e.value.map { it.name!! } }
        filter(activity, R.id.tv_up)
        // The filtered list must equal the on-sale names exactly, order included.
        waitUntil { shown(activity) == byStatus[true] }
        // After filtering, the status label reads the on-sale text.
        assertEquals(activity.getString(R.string.b_collection_on_sale), MineFixtures.texts(activity.window.decorView, R.id.tv_show_select_status)[0])
        filter(activity, R.id.tv_down)
        waitUntil { shown(activity) == byStatus[false] }
        // an off-shelf product does not open; an on-sale one opens its detail by vpId
        MineFixtures.rowOf(MineFixtures.withText(activity.window.decorView, byStatus[false]!![0])!!).performClick()
        // Clicking the off-shelf row starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
        filter(activity, R.id.tv_all)
        waitUntil { shown(activity).size == 3 }
        MineFixtures.rowOf(MineFixtures.withText(activity.window.decorView, byStatus[true]!![0])!!).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, detail.component!!.className)
        // The detail intent carries the product's vpId under "beanId", the same key the detail
        // page reads.
        assertEquals(collected().first { it.name == byStatus[true]!![0] }.vpId, detail.getStringExtra("beanId"))
    }

    @Test
    fun removeSelectedProducts() {
        val activity = open("13900060042")
        val names = shown(activity)
        // The title's right action puts the list into selection mode before the delete action is
        // tried.
        activity.findViewById<View>(R.id.tv_title_right).performClick()
        // nothing selected: no dialog
        activity.findViewById<View>(R.id.tv_delete).performClick()
        assertNull(TestSupport.latestDialog())
        // Rows 0 and 2 are selected so the middle one should survive. Confirming the dialog's
        // positive button removes the selection.
        MineFixtures.rowOf(MineFixtures.withText(activity.window.decorView, names[0])!!).findViewById<View>(R.id.iv_select).performClick()
        MineFixtures.rowOf(MineFixtures.withText(activity.window.decorView, names[2])!!).findViewById<View>(R.id.iv_select).performClick()
        activity.findViewById<View>(R.id.tv_delete).performClick()
        (TestSupport.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The removal must show both on screen and in the server's list.
        waitUntil { shown(activity) == listOf(names[1]) }
        assertEquals(listOf(names[1]), collected().map { it.name })
    }

    @Test
    fun removeAllWhenANextPageRepeatsARow() {
        val activity = open("13900060043")
        val fragment = (activity as FragmentActivity).supportFragmentManager.fragments.first { it is CollectionFragment } as CollectionFragment
        // Hands the fragment another page that repeats a product already listed. The list grows to
        // four rows with that product shown twice.
        fragment.setCollectProducts(collected().take(1).toMutableList(), false)
        waitUntil { shown(activity).size == 4 }
        activity.findViewById<View>(R.id.tv_title_right).performClick()
        // Select-all followed by delete must remove every product, the repeated row included,
        // leaving both the list and the server collection empty.
        activity.findViewById<View>(R.id.tv_select_all).performClick()
        activity.findViewById<View>(R.id.tv_delete).performClick()
        (TestSupport.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { shown(activity).isEmpty() }
        assertTrue(collected().isEmpty())
    }
}

/*
 * Tests the shopping cart that MineCommonActivity shows for the "shopcart" page type: grouping by
 * shop, the login prompt, selection totals, quantity edits, delete, checkout, and opening product
 * and shop pages. Each test logs in its own number and adds products with Shopper.addToCart. It
 * then opens the cart and waits until a given title shows. Products 2002 and 3002 appear under
 * different shop names, which makes shop-level grouping and selection visible.
 */
package com.sylarel.supply.home

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.home.bean.ShoppingCartDataBean
import com.sylarel.supply.mine.MineCommonActivity
import com.sylarel.supply.mine.account.LoginActivity
import com.sylarel.supply.order.ConfirmOrderActivity
import com.sylarel.supply.order.Shopper
import com.sylarel.supply.product.ProductDetailActivity
import com.sylarel.supply.shop.ShopDetailActivity
import com.sylarel.supply.widget.XExpandableListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CartFragmentTest : AppTest() {
    /**
     * Read on each use, since Robolectric builds a new Application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The cart as the product page's cart icon opens it, once it shows [title]. */
    private fun openCart(title: String? = null): MineCommonActivity {
        val activity = TestSupport.start(MineCommonActivity::class.java,
                Intent(app, MineCommonActivity::class.java).putExtra("setting_page_type", "shopcart")).get()
        // Without a title the cart is returned at once, for tests where no list is shown.
        if (title != null) waitUntil { Shopper.shows(list(activity), title) }
        return activity
    }

    private fun list(activity: MineCommonActivity) = activity.findViewById<XExpandableListView>(R.id.expand_list)
    /**
     * Taps the select box in the row showing text. The same works for item rows and for shop
     * header rows.
     */
    private fun check(activity: MineCommonActivity, text: String) = Shopper.row(list(activity), text).findViewById<View>(R.id.cb_select).performClick()
    /**
     * tv_next is the bottom button: checkout with a count normally, delete in edit mode.
     */
    private fun next(activity: MineCommonActivity) = activity.findViewById<TextView>(R.id.tv_next)

    @Test
    fun viewCartGroupedByShopAndPullToRefresh() {
        TestSupport.login("13900041001")
        Shopper.addToCart(2002, 1)
        val activity = openCart("不锈钢汤锅")
        Shopper.text(list(activity), "永康厨具实业")
        // A product added after the cart opened shows up only after a pull to refresh.
        Shopper.addToCart(3002, 1)
        Shopper.pull(list(activity))
        waitUntil { Shopper.shows(list(activity), "西湖龙井罐装") }
        Shopper.text(list(activity), "安吉茶园合作社")
    }

    @Test
    fun loggedOutCartOffersLogin() {
        val activity = openCart()
        // Logged out, the list is hidden and the login text leads to LoginActivity.
        assertFalse(list(activity).isShown)
        activity.findViewById<TextView>(R.id.tv_login_text).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun selectItemShopAndAllShowsTotal() {
        TestSupport.login("13900041002")
        Shopper.addToCart(2002, 2)
        Shopper.addToCart(3002, 1)
        val activity = openCart("西湖龙井罐装")
        val total = activity.findViewById<TextView>(R.id.tv_total_price)
        check(activity, "不锈钢汤锅")
        // Item 2002 at quantity 2 totals ¥198.00, so ¥99.00 each. The button's count is 2, which
        // counts pieces rather than lines.
        assertEquals("¥198.00", total.text.toString())
        assertEquals(app.getString(R.string.cart_with_num, 2), next(activity).text.toString())
        // The activity-level cb_select is the select-all box. With everything selected the total
        // is ¥386.00, so the 3002 line adds ¥188.00.
        activity.findViewById<TextView>(R.id.cb_select).performClick()
        assertEquals("¥386.00", total.text.toString())
        check(activity, "安吉茶园合作社")
        // Unticking the tea shop's header deselects only that shop's item, leaving ¥198.00.
        assertEquals("¥198.00", total.text.toString())
    }

    @Test
    fun changeQuantityIsSavedAndATypedQuantityStopsAtTheStock() {
        TestSupport.login("13900041003")
        Shopper.addToCart(2002, 1)
        val activity = openCart("不锈钢汤锅")
        Shopper.row(list(activity), "不锈钢汤锅").findViewById<View>(R.id.iv_add).performClick()
        // The plus button raises the saved quantity to 2.
        waitUntil { Shopper.cart()[0].quantity == 2 }
        // a typed quantity above the stock (30) is taken as the stock, as the plus button stops there
        val num = Shopper.row(list(activity), "不锈钢汤锅").findViewById<EditText>(R.id.et_num)
        num.setText("999")
        num.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // A typed 999 is above the stock of 30, so on Enter it becomes 30 and is saved without a
        // warning toast.
        assertEquals("30", num.text.toString())
        waitUntil { Shopper.cart()[0].quantity == 30 }
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deleteRemovesOnlyTheSelectedItems() {
        TestSupport.login("13900041004")
        Shopper.addToCart(2002, 1)
        Shopper.addToCart(3002, 1)
        val activity = openCart("西湖龙井罐装")
        // tv_title_right switches to edit mode, where tv_next deletes.
        activity.findViewById<TextView>(R.id.tv_title_right).performClick()
        next(activity).performClick()
        // With nothing selected, delete shows no confirmation dialog.
        assertNull(TestSupport.latestDialog())
        check(activity, "不锈钢汤锅")
        next(activity).performClick()
        (TestSupport.latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { !Shopper.shows(list(activity), "不锈钢汤锅") }
        // After confirming, only the selected item is gone and the other one stays in the cart.
        assertEquals(listOf("西湖龙井罐装"), Shopper.cart().map { it.title })
    }

    @Test
    fun checkOutOpensConfirmOrderWithTheSelection() {
        TestSupport.login("13900041005")
        Shopper.addToCart(2002, 1)
        Shopper.addToCart(3002, 1)
        val activity = openCart("西湖龙井罐装")
        next(activity).performClick()
        // Checking out with nothing selected only shows the cart_not_select toast.
        assertEquals(app.getString(R.string.cart_not_select), ShadowToast.getTextOfLatestToast())
        check(activity, "不锈钢汤锅")
        next(activity).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ConfirmOrderActivity::class.java.name, started.intent.component?.className)
        // ConfirmOrderActivity is started for a result. Its "data" extra holds shop groups of
        // goods, and flattening them shows only the chosen item.
        val data = started.intent.extras!!.getParcelableArrayList<ShoppingCartDataBean.DataBean>("data")!!
        assertEquals(listOf("不锈钢汤锅"), data.flatMap { it.goods }.map { it.title })
    }

    @Test
    fun openProductAndShopFromCart() {
        TestSupport.login("13900041006")
        Shopper.addToCart(2002, 1)
        val activity = openCart("不锈钢汤锅")
        Shopper.row(list(activity), "不锈钢汤锅").findViewById<View>(R.id.ll_content).performClick()
        val product = shadowOf(activity).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, product.component?.className)
        // Tapping the item's content opens its product, with the id passed as the string extra
        // "beanId".
        assertEquals("2002", product.getStringExtra("beanId"))
        Shopper.text(list(activity), "永康厨具实业").performClick()
        val shop = shadowOf(activity).nextStartedActivity
        assertEquals(ShopDetailActivity::class.java.name, shop.component?.className)
        // Tapping the shop name opens ShopDetailActivity with that shop's id as "shopId".
        assertEquals("2", shop.getStringExtra("shopId"))
    }
}

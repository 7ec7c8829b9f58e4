/*
 * Exercises ProductDetailActivity and the screens it opens against the test server. The tests
 * cover detail and banner, collecting, choosing a specification, the cart and buy-now, chat, shop
 * links, video, saving images, sharing and logged-out behaviour. Screens are started through start
 * and next, which record their controllers so closeScreens can pause, stop and destroy them after
 * every test. Private fields of the activity, its popups and its video player are read by
 * reflection through field. Popup content is measured and laid out by hand with layOut before its
 * views are searched. Tests that change server state log in with their own mobile number.
 */
package com.sylarel.supply.product

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.supply.AppTest
import com.sylarel.supply.MainActivity
import com.sylarel.supply.R
import com.sylarel.supply.SupplyApplication
import com.sylarel.supply.TestSupport.dump
import com.sylarel.supply.TestSupport.login
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.home.bean.ShoppingCartDataBean
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.mine.MineCommonActivity
import com.sylarel.supply.mine.account.LoginActivity
import com.sylarel.supply.order.ConfirmOrderActivity
import com.sylarel.supply.shop.ShopDetailActivity
import com.sylarel.supply.widget.ProductAttributeView
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.widget.ProductDetailSelectSkuAdapter
import com.sylarel.supply.widget.ProductDetailSelectSkuView
import com.sylarel.supply.widget.ProductSkuSubAttributeAdapter
import com.sylarel.supply.widget.SkuSubItemView
import com.sylarel.ywcommonview.browseimg.BrowseImgActivity
import com.sylarel.ywcommonview.widget.video.JCVideoPlayerStandard
import kotlinx.coroutines.runBlocking
import com.sylarel.mallbase.utils.EventMessage
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

class ProductDetailActivityTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The element type is ActivityController<out Activity>, so screens of any activity class fit
     * in the one list.
     */
    private val screens = ArrayList<ActivityController<out Activity>>()

    /** Closes the screens this test opened, so none of them answers the app-wide events of a later test. */
    @After
    fun closeScreens() = screens.forEach { it.pause().stop().destroy() }

    /**
     * Both wrappers record the controller so closeScreens can end the screen.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null) = TestSupport.start(cls, intent).also { screens.add(it) }
    private fun <T : Activity> next(from: Activity, cls: Class<T>) = TestSupport.next(from, cls).also { screens.add(it) }
    /**
     * Formats the string resource with the given arguments, as getString does.
     */
    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)

    /** Opens the detail page as the app's callers do, with the product id as "beanId", and waits for the answer. */
    private fun open(id: String): ProductDetailActivity {
        // The id goes into a String extra under "beanId".
        val a = start(ProductDetailActivity::class.java, Intent(app, ProductDetailActivity::class.java).putExtra("beanId", id)).get()
        // The wait ends when the name has arrived or the empty view shows, so the call also
        // returns for products the server does not know.
        waitUntil { a.text(R.id.tv_name).isNotEmpty() || a.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }
        return a
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T {
        var c: Class<*> = javaClass
        while (c.declaredFields.none { it.name == name }) c = c.superclass
        return c.getDeclaredField(name).apply { isAccessible = true }.get(this) as T
    }

    /** Lays a popup's content out at the test screen size (the popup window itself is not laid out here). */
    private fun <V : View> layOut(v: V): V {
        // Measures exactly 1080 by 1920 and lays out there, so the content gets sizes and
        // positions and any RecyclerView inside creates its rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 1920)
        return v
    }

    /**
     * Collects root and all its descendants in pre-order into the one list passed down the
     * recursion.
     */
    private fun views(root: View, out: MutableList<View> = ArrayList()): List<View> {
        out.add(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) views(root.getChildAt(i), out)
        return out
    }

    /** The SKU popup opened by [button] on the detail page, laid out. */
    private fun skuPop(a: ProductDetailActivity, button: Int): ProductDetailSelectSkuView {
        // A product whose default specification has no stock would keep this wait from ever
        // ending.
        waitUntil { a.field<Long>("mDefaultAttributeStockCounts") > 0 } // the default specification's stock has come
        a.findViewById<View>(button).performClick()
        // The popup and its content view are private fields of the activity, read after the click
        // has created them.
        val pop = a.field<PopupWindow>("mSkuPop")
        assertTrue(pop.isShowing)
        val v = layOut(a.field<ProductDetailSelectSkuView>("mSkuView"))
        // The option chips exist only after layout has bound the rows, hence the wait.
        waitUntil { views(v).any { it is SkuSubItemView } }
        return v
    }

    /**
     * first throws if no chip's PfwnVo has that property name.
     */
    private fun option(v: View, name: String) = views(v).first { it is SkuSubItemView && it.getPfwnVoInfo().property == name }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun cart() = runBlocking {
        // Reads the logged-in shopper's cart from the server without checking the reply's success
        // flag.
        RetrofitSingleton.instant.getCartListAction(HttpUtil.createRequestParamMap("mall.order.getMallOrderEntryBillListApiService", null)).await().data
    }

    @Test
    fun viewProductShowsDetailBannerShopAndDefaultSku_andAnUnknownProductTheNoProductView() {
        val a = open("1001")
        assertEquals("碎花雪纺连衣裙", a.text(R.id.tv_name))
        // The price is shown without a currency sign, and the stock is shown through the
        // product_detail_stock string.
        assertEquals("89.00", a.text(R.id.tv_price))
        assertEquals(str(R.string.product_detail_stock, "25"), a.text(R.id.tv_in_stock))
        assertEquals("杭州织梦服饰厂", a.text(R.id.tv_shop_name))
        // The selected specification reads as the default option names, each followed by a space.
        assertEquals("红色 M ", a.text(R.id.tv_selected_attribute))
        assertEquals(2, a.field<ProductDetailBannerAdapter>("mBannerAdapter").itemCount)
        // Two banner images give an adapter count of 2 and a position label starting at "1/2".
        assertEquals("1/2", a.text(R.id.tv_banner))
        val webViews = views(a.findViewById(R.id.cl_content)).filterIsInstance<WebView>()
        // The description is drawn in exactly one WebView.
        assertEquals(1, webViews.size)

        // An id the server does not know shows the empty view, hides the bottom bar and offers the
        // back-home text.
        val none = open("990001")
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.empty_view).visibility)
        assertEquals(View.GONE, none.findViewById<View>(R.id.ll_bottom).visibility)
        assertTrue(dump(none.window.decorView), dump(none.window.decorView).contains(str(R.string.back_home)))
    }

    @Test
    fun collectAndUncollect() {
        login("13900020002")
        val a = open("1002")
        // The label first reads the not-collected text, switches after the click, and the server
        // then reports the product as collected.
        waitUntil { a.text(R.id.tv_collection) == str(R.string.product_detail_collection) }
        a.findViewById<View>(R.id.tv_collection).performClick()
        waitUntil { a.text(R.id.tv_collection) == str(R.string.product_detail_collectioned) }
        assertTrue(collected("1002"))
        // a new page shows the stored state
        val again = open("1002")
        waitUntil { again.text(R.id.tv_collection) == str(R.string.product_detail_collectioned) }
        again.findViewById<View>(R.id.tv_collection).performClick()
        waitUntil { again.text(R.id.tv_collection) == str(R.string.product_detail_collection) }
        assertFalse(collected("1002"))
    }

    /**
     * Asks the server whether the product is collected, by vpId, and returns the reply's data as
     * is.
     */
    private fun collected(id: String) = runBlocking {
        RetrofitSingleton.instant.getCollectStateAction(HttpUtil.createRequestParamMap(
                "mall.collect.mallCollectBooleanCollectApiService", "{\"vpId\":\"$id\"}")).await().data
    }

    @Test
    fun chooseSpecificationShowsItsStockAndPrice() {
        val a = open("1001")
        val v = skuPop(a, R.id.tv_selected_attribute)
        // The default specification has 12 left.
        assertEquals(str(R.string.stock_count, 12L), v.findViewById<TextView>(R.id.tv_sku_left).text.toString())
        option(v, "蓝色").performClick()
        // Picking this option leads to a specification with 0 left. Picking L as well leads to one
        // with 8 left, priced at 92.00.
        waitUntil { v.findViewById<TextView>(R.id.tv_sku_left).text.toString() == str(R.string.stock_count, 0L) }
        option(v, "L").performClick()
        waitUntil { v.findViewById<TextView>(R.id.tv_sku_left).text.toString() == str(R.string.stock_count, 8L) }
        assertEquals("92.00", v.findViewById<TextView>(R.id.tv_price).text.toString())
        // a specification row bound again shows each option once
        val rows = views(v).first { it is RecyclerView && it.adapter is ProductDetailSelectSkuAdapter } as RecyclerView
        val flex = rows.getChildAt(0).findViewById<ViewGroup>(R.id.flex_box)
        val options = flex.childCount
        // Binding row 0 again on its own holder must not add its option chips a second time.
        rows.adapter!!.bindViewHolder(rows.getChildViewHolder(rows.getChildAt(0)), 0)
        assertEquals(options, flex.childCount)
        // an option chip of the sub-attribute list shows the option's name
        val sub = ProductSkuSubAttributeAdapter(a).apply { setPfwnVos(listOf(ProductBean.PfwnVo().apply { property = "蓝色" })) }
        val chip = sub.createViewHolder(rows, 0).also { sub.bindViewHolder(it, 0) }
        assertEquals("蓝色", chip.tv_sku_item.text.toString())
    }

    @Test
    fun emptyFeaturePicturesDecodeToNone() {
        // decodeProductDetailInfo must leave productFeaturePicList empty for this input.
        val bean = ProductBean().apply { productFeaturePics = "" }
        bean.decodeProductDetailInfo()
        assertTrue(bean.productFeaturePicList.isEmpty())
    }

    @Test
    fun addToCartChangesTheCartAndTheOpenCartPageReloads() {
        login("13900020004")
        val a = open("1003")
        // The cart page is opened first and must not list the product yet. The last wait shows it
        // reloads by itself while still open once the product is added.
        a.findViewById<View>(R.id.iv_shop_car).performClick()
        val cartPage = next(a, MineCommonActivity::class.java).get()
        waitUntil { !dump(cartPage.window.decorView).contains("商务长袖衬衫") }
        val v = skuPop(a, R.id.tv_add_cart)
        option(v, "40").performClick()
        // Option 40 has 9 left.
        waitUntil { v.findViewById<TextView>(R.id.tv_sku_left).text.toString() == str(R.string.stock_count, 9L) }
        // One press of iv_add takes the quantity from 1 to 2, which is the quantity the server
        // then holds.
        v.findViewById<View>(R.id.iv_add).performClick()
        v.findViewById<View>(R.id.tv_ok).performClick()
        waitUntil { toast() == str(R.string.product_detail_add_cart_success) }
        // single also checks that the cart has exactly one line for this product.
        val line = cart().single { it.vpId == "1003" }
        assertEquals(2, line.quantity)
        waitUntil { dump(cartPage.window.decorView).contains("商务长袖衬衫") }
    }

    @Test
    fun addingMoreThanTheStockLeftShowsTheServersAnswer() {
        login("13900020018")
        val a = open("1003")
        val v = skuPop(a, R.id.tv_add_cart)
        // Option 41 has 3 left. Two presses bring the quantity from 1 to 3, so the whole stock
        // goes into the cart.
        option(v, "41").performClick()
        waitUntil { v.findViewById<TextView>(R.id.tv_sku_left).text.toString() == str(R.string.stock_count, 3L) }
        repeat(2) { v.findViewById<View>(R.id.iv_add).performClick() }
        v.findViewById<View>(R.id.tv_ok).performClick()
        waitUntil { toast() == str(R.string.product_detail_add_cart_success) }
        // Resets the toast record so the next wait sees only the answer to the second add.
        ShadowToast.reset()
        // A second add of the default quantity 1 would exceed the stock. The server's refusal
        // comes back as a toast containing 3, and the cart line stays at 3.
        skuPop(a, R.id.tv_add_cart).findViewById<View>(R.id.tv_ok).performClick()
        waitUntil { toast() != null }
        assertTrue(toast(), toast().contains("3"))
        assertEquals(3, cart().single { it.vpId == "1003" }.quantity)
    }

    @Test
    fun buyNowOpensConfirmOrderWithTheChosenSpecification() {
        login("13900020005")
        val a = open("2001")
        val v = skuPop(a, R.id.tv_buy)
        option(v, "不带盖").performClick()
        // Waits until the chosen option's price, 128.00, is shown before confirming.
        waitUntil { v.findViewById<TextView>(R.id.tv_price).text.toString() == "128.00" }
        v.findViewById<View>(R.id.tv_ok).performClick()
        // Buy-now goes straight to ConfirmOrderActivity with one shop holding one goods line.
        val started = shadowOf(a).nextStartedActivity
        assertEquals(ConfirmOrderActivity::class.java.name, started.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val shops = started.getSerializableExtra("data") as ArrayList<ShoppingCartDataBean.DataBean>
        val goods = shops.single().goods.single()
        assertEquals("2001", goods.vpId)
        // The price is passed in cents, so 128.00 arrives as 12800. The quantity stays at the
        // default 1.
        assertEquals(12800L, goods.price)
        assertEquals(1, goods.quantity)
    }

    @Test
    fun aProductWithoutSpecificationsCanBeBought() {
        login("13900020019")
        val a = open("3002")
        a.findViewById<View>(R.id.tv_buy).performClick()
        // A product without specifications still opens the same popup view, read here without
        // waiting for chips.
        val v = layOut(a.field<ProductDetailSelectSkuView>("mSkuView"))
        // Other tests may have bought some of its stock (12 at the start): any stock left lets it be bought.
        waitUntil { Regex("\\d+").find(v.findViewById<TextView>(R.id.tv_sku_left).text)?.value?.toInt() ?: 0 > 0 }
        v.findViewById<View>(R.id.tv_ok).performClick()
        @Suppress("UNCHECKED_CAST")
        val goods = (shadowOf(a).nextStartedActivity.getSerializableExtra("data") as ArrayList<ShoppingCartDataBean.DataBean>).single().goods.single()
        // The single line carries the vpId and an empty productFeatures, since no specification
        // exists.
        assertEquals("3002" to "", goods.vpId to goods.productFeatures)
    }

    @Test
    fun askTheSellerOpensTheChatWithTheGoodsCard() {
        login("13900020006")
        // MainActivity is started so the chat SDK gets initialised, and the test waits on nim_init
        // before opening the product.
        start(MainActivity::class.java)
        waitUntil { SupplyApplication.nim_init }
        try {
            val a = open("1001")
            a.findViewById<View>(R.id.tv_contact_seller).performClick()
            val chat = next(a, P2PMessageActivity::class.java).get()
            // The chat opens with the shop's chat account for product 1001.
            assertEquals("spyyx_9001", chat.intent.getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT))
            // A goods card is pending for that account, and the chat screen shows the product's
            // name.
            assertTrue(NimUIKitImpl.getPendingCard("spyyx_9001") != null)
            assertTrue(dump(chat.window.decorView), dump(chat.window.decorView).contains("碎花雪纺连衣裙"))
        } finally {
            // nim_init is reset in finally so later tests do not find the SDK marked ready.
            SupplyApplication.nim_init = false
        }
    }

    @Test
    fun openTheShopAndAllItsProducts() {
        val a = open("2003")
        a.findViewById<View>(R.id.tv_go_shop).performClick()
        val shop = shadowOf(a).nextStartedActivity
        assertEquals(ShopDetailActivity::class.java.name, shop.component!!.className)
        // Product 2003 belongs to shop "2". The shop link passes that id, and the all-products
        // link opens the shop with current set to 1.
        assertEquals("2", shop.getStringExtra("shopId"))
        a.findViewById<View>(R.id.tv_go_all).performClick()
        assertEquals(1, next(a, ShopDetailActivity::class.java).get().intent.getIntExtra("current", 0))
    }

    @Test
    fun shopStatsAndRecommendationsOpenAnotherProduct() {
        val a = open("1001")
        // The pattern is built by formatting the string with 0 and replacing each 0 with \d+, so
        // any product count matches.
        waitUntil { a.text(R.id.tv_shop_all_notice).matches(Regex(str(R.string.product_detail_shop_all_with_num, 0).replace("0", "\\d+"))) }
        val list = a.findViewById<RecyclerView>(R.id.rv_recommend)
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // The list is measured and laid out by hand so its rows exist as children to click.
        list.measure(0, 0); list.layout(0, 0, 1080, 600)
        // Picks the first recommended row whose title differs from the current product's, so the
        // click opens another product.
        val item = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_title).text != "碎花雪纺连衣裙" }
        item.findViewById<View>(R.id.ll_content).performClick()
        val other = next(a, ProductDetailActivity::class.java).get()
        // The selected attribute is filled last, so the page is fully loaded once it is non-empty.
        waitUntil { other.text(R.id.tv_selected_attribute).isNotEmpty() }
        // The new page shows the name that the clicked row showed.
        assertEquals(item.findViewById<TextView>(R.id.tv_title).text, other.text(R.id.tv_name))
        // the page drawn from the list item, then from the detail, shows the description once
        assertEquals(1, views(other.findViewById(R.id.cl_content)).filterIsInstance<WebView>().size)
    }

    @Test
    fun bannerOpensTheImagesFullScreen() {
        val a = open("1001")
        val banner = a.findViewById<RecyclerView>(R.id.banner_view)
        waitUntil { banner.childCount > 0 }
        // Clicking a banner image opens the full-screen browser with the list of both images.
        banner.getChildAt(0).findViewById<View>(R.id.iv_img).performClick()
        val browse = shadowOf(a).nextStartedActivity
        assertEquals(BrowseImgActivity::class.java.name, browse.component!!.className)
        assertEquals(2, browse.getStringArrayListExtra("imgs")!!.size)
    }

    @Test
    fun productParametersShowInThePopup() {
        val a = open("1001")
        a.findViewById<View>(R.id.cl_detail).performClick()
        // The parameters popup is showing. Its content is laid out and dumped to text so the
        // parameter names and values can be searched.
        assertTrue(a.field<PopupWindow>("mAttributePop").isShowing)
        val text = dump(layOut(a.field<ProductAttributeView>("mAttributeView")))
        assertTrue(text, text.contains("面料") && text.contains("雪纺") && text.contains("季节"))
    }

    @Test
    fun playTheProductVideo() {
        val a = open("2001")
        // Takes the first visible video player inside the banner.
        val player = views(a.findViewById(R.id.banner_view)).filterIsInstance<JCVideoPlayerStandard>().first { it.visibility == View.VISIBLE }
        val url = player.field<String>("mUrl")
        // ShadowMediaPlayer needs media info for the player's URL before it can prepare it: 5000
        // ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(5000, 0))
        player.field<View>("mStartButton").performClick()
        waitUntil { player.field<Int>("mState") == 2 }
        // The player's private MediaPlayer must be playing once the state is reached.
        assertTrue(player.field<android.media.MediaPlayer>("mMediaPlayer").isPlaying)
        // full screen, and Back leaves full screen before it leaves the page
        player.field<View>("mFullScreenButton").performClick()
        assertTrue(player.field<Any?>("mFullScreenContainer") != null)
        // Back while in full screen removes the full-screen container but leaves the page open.
        a.onBackPressed()
        assertTrue(player.field<Any?>("mFullScreenContainer") == null)
        assertFalse(a.isFinishing)
    }

    @Test
    fun saveTheProductImagesWritesTheFiles() {
        login("13900020012")
        val a = open("1001")
        a.findViewById<View>(R.id.iv_download_img).performClick()
        val d = next(a, ImageDownloadActivity::class.java).get()
        val grid = d.findViewById<RecyclerView>(R.id.recycler_view)
        // The product has two images, so the grid shows two cells.
        waitUntil { grid.childCount == 2 }
        grid.getChildAt(1).findViewById<View>(R.id.iv_select).performClick()
        // Selecting one image makes the button show a count of 1.
        assertEquals(str(R.string.save_into_phone_with_num, 1), d.text(R.id.btn_download))
        // the selected cell's holder recycled for the other image, then back again
        val adapter = grid.adapter as ImageDownloadAdapter
        val cell = grid.findViewHolderForAdapterPosition(1) as ImageDownloadAdapter.IDHolder
        // Binding the selected cell's holder to position 0 shows the unselected icon, and binding
        // it back to 1 shows iv_path again. The selection follows the position, not the holder.
        adapter.bindViewHolder(cell, 0)
        assertEquals(R.drawable.ic_image_download_unselect, shadowOf(cell.iv_select.drawable).createdFromResId)
        adapter.bindViewHolder(cell, 1)
        assertEquals(View.VISIBLE, cell.iv_path.visibility)
        // The write permission is granted before the download, which needs it to write to external
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        d.findViewById<View>(R.id.btn_download).performClick()
        waitUntil { toast() == str(R.string.image_download_success) }
        // Files go into a folder named after the product under external storage. One selected
        // image gives exactly one non-empty file.
        val folder = File(Environment.getExternalStorageDirectory(), "sylarel/碎花雪纺连衣裙")
        assertEquals(1, folder.listFiles()!!.size)
        assertTrue(folder.listFiles()!![0].length() > 0)
    }

    @Test
    fun aFailedImageDownloadSaysSo() {
        login("13900020018")
        // A URL for which the test server has no file makes the download fail.
        val images = arrayListOf(TestSupport.server.baseUrl + "files/none.jpg")
        val d = start(ImageDownloadActivity::class.java, Intent(app, ImageDownloadActivity::class.java).putExtra("data", images).putExtra("name", "none")).get()
        val grid = d.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { grid.childCount == 1 }
        grid.getChildAt(0).findViewById<View>(R.id.iv_select).performClick()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        d.findViewById<View>(R.id.btn_download).performClick()
        waitUntil { toast() == str(R.string.image_download_failed) }
        // The latest dialog must no longer be showing after the failure.
        assertFalse(TestSupport.latestDialog()!!.isShowing)
    }

    @Test
    fun goToTheCartOrHome() {
        val a = open("1001")
        a.findViewById<View>(R.id.iv_shop_car).performClick()
        // The cart icon opens the shopcart page type, and the home icon opens MainActivity.
        assertEquals("shopcart", shadowOf(a).nextStartedActivity.getStringExtra("setting_page_type"))
        a.findViewById<View>(R.id.iv_home).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun shareTheProduct() {
        val a = open("1001")
        a.findViewById<View>(R.id.tv_share).performClick()
        val s = next(a, ProductShareActivity::class.java).get()
        assertEquals("碎花雪纺连衣裙", s.text(R.id.tv_name))
        s.findViewById<View>(R.id.tv_share).performClick()
        // The share popup is a private field of ProductShareActivity.
        val pop = s.field<PopupWindow>("mPopupWindow")
        assertTrue(pop.isShowing)
        pop.contentView.findViewById<View>(R.id.tv_pop_copy).performClick()
        assertFalse(pop.isShowing)
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // Copy puts a link ending in the product's vpId on the clipboard, closes the popup and
        // shows the copied toast.
        assertTrue(clip.getItemAt(0).text.toString().endsWith("vpId=1001"))
        assertEquals(str(R.string.share_copy_success), toast())
        s.findViewById<View>(R.id.tv_share).performClick()
        // The WeChat choice also closes the popup.
        pop.contentView.findViewById<View>(R.id.tv_pop_wx).performClick()
        assertFalse(pop.isShowing)
        // the request reached the WeChat SDK, which answers that no WeChat app is there
        val wx = ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").map { it.msg }
        assertTrue(wx.toString(), wx.any { it.startsWith("sendReq") })
    }

    @Test
    fun putOnMyShopIsComingSoon() {
        open("1001").findViewById<View>(R.id.tv_up_to_shop).performClick()
        // Putting the product on the shopper's shop only shows the coming-soon toast.
        assertEquals(str(R.string.coming_soon), toast())
    }

    @Test
    fun loggedOutActionsGoToLogin() {
        val a = open("1001")
        // Both collect and contact-seller show the not-logged-in toast and start LoginActivity.
        for (id in listOf(R.id.tv_collection, R.id.tv_contact_seller)) {
            a.findViewById<View>(id).performClick()
            assertEquals(str(R.string.no_login_notice), toast())
            assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
        // The add-to-cart popup still opens when logged out, but confirming it starts
        // LoginActivity.
        val v = skuPop(a, R.id.tv_add_cart)
        v.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        a.findViewById<View>(R.id.iv_download_img).performClick()
        val d = next(a, ImageDownloadActivity::class.java).get()
        val grid = d.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { grid.childCount == 2 }
        grid.getChildAt(0).findViewById<View>(R.id.iv_select).performClick()
        d.findViewById<View>(R.id.btn_download).performClick()
        // The image download also sends a logged-out user to LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
        // the login screen announces the login; the download asked for goes on
        login("13900020015")
        // The permission is granted before the event is posted, so the download can write once it
        // goes on.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Posted sticky, so subscribers that register after this call also receive it.
        EventBus.getDefault().postSticky(EventMessage().apply { type = 1024 })
        waitUntil { toast() == str(R.string.image_download_success) }
    }

    @Test
    fun quantityIsKeptWithinOneAndTheStock() {
        val a = open("1003")
        val v = skuPop(a, R.id.tv_add_cart)
        option(v, "41").performClick()
        waitUntil { v.findViewById<TextView>(R.id.tv_sku_left).text.toString() == str(R.string.stock_count, 3L) }
        // At quantity 1, reduce is refused with a toast. Three adds from 1 reach 3, the stock
        // left, and the third is refused with the max toast.
        v.findViewById<View>(R.id.iv_reduce).performClick()
        assertEquals(str(R.string.quantity_num_cant_reduce), toast())
        repeat(3) { v.findViewById<View>(R.id.iv_add).performClick() }
        assertEquals(str(R.string.select_goods_max), toast())
        val num = v.findViewById<EditText>(R.id.et_num)
        assertEquals("3", num.text.toString())
        num.setText("0")
        // Enter on 0 resets the field to 1, and Enter on 99 lowers it to the stock of 3.
        num.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals("1", num.text.toString())
        num.setText("99")
        num.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals("3", num.text.toString())
    }

    @Test
    fun aSpecificationWithoutStockCannotBeBought() {
        login("13900020017")
        val a = open("1001")
        val v = skuPop(a, R.id.tv_buy)
        option(v, "蓝色").performClick()
        waitUntil { v.findViewById<TextView>(R.id.tv_sku_left).text.toString() == str(R.string.stock_count, 0L) }
        // For a specification with 0 left, buy shows the no-stock toast and starts nothing.
        v.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals(str(R.string.product_detail_has_no_stock), toast())
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }
}

/*
 * Tests the launcher's consent dialog, its countdown and how links are handed on. Each test starts
 * the launcher through HomeTestKit.launch and answers the dialog. It then lets 6000 ms of the main
 * looper's clock pass so the countdown ends, and reads the next screen from Robolectric's record
 * of started activities. Once the person has agreed, a later launch in the same test shows no
 * consent dialog.
 */
package com.sylarel.supply

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.sylarel.supply.HomeTestKit.agree
import com.sylarel.supply.HomeTestKit.assertOpensProduct
import com.sylarel.supply.HomeTestKit.launch
import com.sylarel.supply.TestSupport.advance
import com.sylarel.supply.TestSupport.latestDialog
import com.sylarel.supply.shop.ShopDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LauncherActivityTest : AppTest() {

    @Test
    fun refusingTheConsentClosesTheAppAndItAsksAgainNextTime() {
        val launcher = launch()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        advance(6000)
        assertTrue(launcher.isFinishing)
        // Refusing starts no activity, not even MainActivity, while the launcher finishes.
        assertNull(shadowOf(launcher).nextStartedActivity)
        launch()
        // A refusal is not remembered: the next launch asks again.
        assertTrue(latestDialog()!!.isShowing)
    }

    @Test
    fun tappingTheCountdownOpensMainActivityOnce() {
        val launcher = launch()
        agree(launcher)
        advance(1000)
        launcher.findViewById<android.view.View>(R.id.pb_loading).performClick()
        advance(6000)
        assertEquals(MainActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
        // nextStartedActivity removes what it returns, so a second non-null here would mean the
        // countdown's end started MainActivity again after the tap.
        assertNull(shadowOf(launcher).nextStartedActivity)
    }

    @Test
    fun linksGoThroughMainActivityToTheirScreens() {
        val first = launch("mssupply://product?type=product&vpId=1001")
        agree(first)
        advance(6000)
        val main = TestSupport.next(first, MainActivity::class.java).get()
        // The product link first reaches MainActivity, which forwards it. The shop name only
        // appears once the product detail has come from the server.
        assertOpensProduct(shadowOf(main).nextStartedActivity, "杭州织梦服饰厂")

        // Agreed once: the next start goes straight to the countdown.
        ShadowDialog.reset()
        val shop = launch("mssupply://shop?type=shop&companyId=2")
        // The consent dialog is the one holding tv_content. The reset above cleared earlier
        // dialogs, so none here means the earlier agreement was kept.
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<android.view.View>(R.id.tv_content) != null })
        advance(6000)
        val opened = shadowOf(TestSupport.next(shop, MainActivity::class.java).get()).nextStartedActivity
        assertEquals(ShopDetailActivity::class.java.name, opened.component!!.className)
        // The link's companyId is passed on as the shopId extra.
        assertEquals("2", opened.getStringExtra("shopId"))

        val web = launch("https://www.example.com/spring")
        advance(6000)
        val page = shadowOf(TestSupport.next(web, MainActivity::class.java).get()).nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, page.component!!.className)
        // A plain web address goes to CommonWebViewActivity unchanged, as its "data" extra.
        assertEquals("https://www.example.com/spring", page.getStringExtra("data"))
    }
}

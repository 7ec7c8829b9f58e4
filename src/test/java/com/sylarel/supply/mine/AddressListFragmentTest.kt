/*
 * Tests the address list, shown in MineCommonActivity under the "address" page type, together with
 * EditAddressActivity. It covers adding an address, editing it and moving the default, and the
 * checks made before and during a save. Each edit fills the form, confirms the first region in the
 * picker dialog and saves. The editor's OK result is then handed to the list by hand, and the list
 * is expected to reload from it. addresses() reads what the server stored through the app's own
 * Retrofit API.
 */
package com.sylarel.supply.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.http.bean.AddressBean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AddressListFragmentTest : AppTest() {

    private fun addresses(): List<AddressBean> = runBlocking {
        // runBlocking waits for the list service so the test sees the server's stored addresses,
        // where status 1 marks the default.
        RetrofitSingleton.instant.getAddressInfoAction("mall.account.getMallAccountShippingAddressListApiService").await().data
    }

    private fun openList(): Activity = TestSupport.start(MineCommonActivity::class.java,
            Intent().putExtra("setting_page_type", "address")).get()

    /** Saves the form and hands the editor's result back to the list as Android does. */
    private fun save(list: Activity, edit: Activity) {
        edit.findViewById<View>(R.id.tv_title_right).performClick()
        waitUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // Robolectric does not pass a finished activity's result to its caller, so it is delivered
        // here as a device would.
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null)
    }

    private fun fill(edit: Activity, name: String, phone: String, detail: String) {
        edit.findViewById<EditText>(R.id.et_name).setText(name)
        edit.findViewById<EditText>(R.id.et_phone).setText(phone)
        edit.findViewById<View>(R.id.et_area).performClick()
        MineFixtures.confirmRegionPicker(edit)
        edit.findViewById<EditText>(R.id.et_detail).setText(detail)
    }

    @Test
    fun addThenEditAndMakeDefault() {
        TestSupport.login("13900060011")
        val list = openList()
        // A new account has no addresses, so the empty view shows once loading ends.
        waitUntil { list.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }

        list.findViewById<View>(R.id.tv_title_right).performClick()
        var edit = TestSupport.next(list, EditAddressActivity::class.java).get()
        // The first address of an account starts with default switched on.
        assertTrue("first address is default", edit.findViewById<SwitchCompat>(R.id.switch_view).isChecked)
        // a second tap on the area while the regions still load loads them only once
        edit.findViewById<View>(R.id.et_area).performClick()
        fill(edit, "Li Lei", "13900060012", "8 Garden Street")
        // The sleep lets the region loading started by both area taps finish before the province
        // list is checked.
        Thread.sleep(500)
        val provinces = (edit as EditAddressActivity).proviceItem
        // The list equals its distinct() only if the double tap did not load any province twice.
        assertEquals(provinces.distinct(), provinces)
        assertEquals("北京市-北京市-东城区", edit.findViewById<TextView>(R.id.et_area).text.toString())
        save(list, edit)
        waitUntil { MineFixtures.texts(list.window.decorView, R.id.tv_name) == listOf("Li Lei") }
        val first = addresses().single()
        // The server joins the region parts with spaces and appends the detail directly: "北京市 北京市
        // 东城区" plus "8 Garden Street". Status 1 keeps this first address as the default.
        assertEquals(listOf("北京市 北京市 东城区8 Garden Street", "1"), listOf(first.addressDetail, first.status.toString()))

        // a second address is not default when added; editing it and switching default on moves the default
        list.findViewById<View>(R.id.tv_title_right).performClick()
        edit = TestSupport.next(list, EditAddressActivity::class.java).get()
        assertFalse(edit.findViewById<SwitchCompat>(R.id.switch_view).isChecked)
        fill(edit, "Han Meimei", "13900060013", "9 Lake Road")
        save(list, edit)
        waitUntil { MineFixtures.texts(list.window.decorView, R.id.tv_name).size == 2 }
        // The first address stays the default when a second is added.
        assertEquals(listOf(1, 0), addresses().map { it.status })

        MineFixtures.rowOf(MineFixtures.withText(list.window.decorView, "Han Meimei")!!).findViewById<View>(R.id.tv_edit).performClick()
        edit = TestSupport.next(list, EditAddressActivity::class.java).get()
        assertEquals("9 Lake Road", edit.findViewById<EditText>(R.id.et_detail).text.toString())
        // Switching default on for the second address should move the default to it.
        edit.findViewById<SwitchCompat>(R.id.switch_view).performClick()
        save(list, edit)
        // After the save the server lists Han Meimei first, still with status pattern [1, 0]. So
        // the default moved instead of two addresses being marked default.
        waitUntil { addresses().first().name == "Han Meimei" }
        assertEquals(listOf(1, 0), addresses().map { it.status })
    }

    @Test
    fun savingWithAnEmptyFieldIsRefused() {
        TestSupport.login("13900060014")
        val list = openList()
        list.findViewById<View>(R.id.tv_title_right).performClick()
        val edit = TestSupport.next(list, EditAddressActivity::class.java).get()
        val save = edit.findViewById<View>(R.id.tv_title_right)
        save.performClick()
        // Empty fields are refused in form order (name, phone, area, detail). Each refusal shows
        // that field's hint string as a toast, without a server call.
        assertEquals(edit.getString(R.string.address_people_hint), ShadowToast.getTextOfLatestToast())
        edit.findViewById<EditText>(R.id.et_name).setText("Li Lei")
        save.performClick()
        assertEquals(edit.getString(R.string.address_mobile_hint), ShadowToast.getTextOfLatestToast())
        // A non-numeric phone passes the screen's own check, which moves on to the area.
        edit.findViewById<EditText>(R.id.et_phone).setText("12ab")
        save.performClick()
        assertEquals(edit.getString(R.string.address_select_city), ShadowToast.getTextOfLatestToast())
        edit.findViewById<View>(R.id.et_area).performClick()
        MineFixtures.confirmRegionPicker(edit)
        save.performClick()
        assertEquals(edit.getString(R.string.address_detail_hint), ShadowToast.getTextOfLatestToast())
        // the server refuses a phone that is not a number; the screen stays open and can save again
        edit.findViewById<EditText>(R.id.et_detail).setText("8 Garden Street")
        save.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "手机号格式不正确" }
        // After the server refuses, the screen has left its loading state and is still open, and
        // nothing was stored.
        assertFalse(edit.isFinishing || edit.loading)
        assertTrue(addresses().isEmpty())
    }
}

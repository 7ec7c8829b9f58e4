/*
 * Tests the settings screen and logout. While logged out, the cache size is shown and cleared, and
 * update checks are run before and after the test server publishes a newer version. The logout
 * test logs in, fills the cart and waits for IM to report logged in. It then logs out from
 * settings and checks that the token, the IM login, the Mine header and the cart all show the
 * logged-out state.
 */
package com.sylarel.supply.mine

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.orhanobut.hawk.Hawk
import com.sylarel.supply.AppTest
import com.sylarel.supply.MainActivity
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.latestDialog
import com.sylarel.supply.TestSupport.next
import com.sylarel.supply.TestSupport.start
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.home.CartFragment
import com.sylarel.supply.mine.account.storeUserInfo
import com.sylarel.supply.order.Shopper
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File

class SettingActivityTest : AppTest() {

    @Before
    fun newProcessBus() = EventBus.getDefault().removeAllStickyEvents()

    @Test
    fun settingsClearTheCacheAndCheckForUpdates() {
        val s = start(SettingActivity::class.java).get()
        // The logout button is hidden when no one is logged in.
        assertEquals(View.GONE, s.findViewById<View>(R.id.btn_login_out).visibility)
        // A 300 KB cache file is written after the first screen is created, so a second screen is
        // started to read the size with it counted.
        File(s.cacheDir, "pictures.bin").writeBytes(ByteArray(300 * 1024))
        val s2 = start(SettingActivity::class.java).get()
        val size = s2.findViewById<TextView>(R.id.mine_cache_all)
        assertNotEquals("0.0M", size.text.toString())
        s2.findViewById<View>(R.id.cl_clear_cache).performClick()
        // Clearing updates the size and deletes the file at once, without a wait.
        assertEquals("0.0M", size.text.toString())
        assertFalse(File(s.cacheDir, "pictures.bin").exists())

        s2.findViewById<View>(R.id.tv_check_update).performClick()
        // With no newer version published the check only shows the toast; once 1.1.0 is published
        // it shows a dialog with that version and its notes.
        waitUntil { ShadowToast.getTextOfLatestToast() == s2.getString(R.string.app_upgrade_the_newest) }
        TestSupport.server.publishVersion("1.1.0", "2", "新版本")
        s2.findViewById<View>(R.id.tv_check_update).performClick()
        waitUntil { latestDialog()?.findViewById<TextView>(R.id.tv_dialog_title)?.text == "1.1.0" }
        assertEquals("新版本", latestDialog()!!.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
    }

    @Test
    fun logoutClearsTheLoginAndTheImAndMineAndCartShowLoggedOut() {
        TestSupport.login("13900050010")
        storeUserInfo()
        Shopper.addToCart(2002, 1)
        val im = ArrayList<StatusCode>()
        // Records every IM online status change; the true argument registers the observer.
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(Observer { im.add(it) }, true)
        val main = start(MainActivity::class.java).get()
        main.findViewById<RadioButton>(R.id.rb_cart).performClick()
        val cart = main.supportFragmentManager.fragments.first { it is CartFragment }.view!!
        waitUntil { Shopper.shows(cart, "不锈钢汤锅") }
        main.findViewById<RadioButton>(R.id.rb_mine).performClick()
        // The logout is only checked once IM has reached LOGINED.
        waitUntil { im.lastOrNull() == StatusCode.LOGINED }

        main.findViewById<View>(R.id.iv_setting).performClick()
        val setting = next(main, SettingActivity::class.java).get()
        setting.findViewById<View>(R.id.btn_login_out).performClick()
        // The settings screen finishes right after the click, while the token and IM logout happen
        // later.
        assertTrue(setting.isFinishing)
        waitUntil { Hawk.get<String>("login_token") == null && im.last() == StatusCode.UNLOGIN }
        assertEquals(main.getString(R.string.home_mine_unlogin), main.findViewById<TextView>(R.id.tv_username).text.toString())
        main.findViewById<RadioButton>(R.id.rb_cart).performClick()
        // The cart fragment created earlier now hides its list and shows the login prompt instead.
        assertFalse(cart.findViewById<View>(R.id.expand_list).isShown)
        assertTrue(cart.findViewById<View>(R.id.tv_login_text).isShown)
    }
}

/*
 * Drives the forgotten-password flow against the test server, from a stored account with an old
 * password through the login screen's forget link to the check and set pages of the reset screen's
 * pager. The pager's current item is the state the steps wait on: a correct SMS code moves it to
 * 1, and the set page's back arrow returns it to 0 without closing the screen. The reset screen
 * finishes with RESULT_OK, and answer hands that result to the login screen, which then closes
 * too.
 */
package com.sylarel.supply.mine.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport.server
import com.sylarel.supply.TestSupport.start
import com.sylarel.supply.TestSupport.waitUntil
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ForgetPasswordActivityTest : AppTest() {

    /**
     * Removes sticky events that an earlier test posted, so they cannot reach the screens this
     * test starts.
     */
    @Before
    fun newProcessBus() = EventBus.getDefault().removeAllStickyEvents()

    @Test
    fun forgottenPasswordIsResetAfterAnSmsCheck() {
        val mobile = "13900050004"
        withPassword(mobile, "old123")
        val login = start(LoginActivity::class.java).get()
        login.page<LoginAccountFragment>().v<View>(R.id.tv_forget).performClick()
        val (reset, intent) = started(login, ForgetPasswordActivity::class.java)
        val check = reset.page<ForgetPasswordCheckFragment>()
        check.v<EditText>(R.id.tv_mobile).setText(mobile)
        // Reads the last code before the tap, which may be null. Waiting for it to change proves
        // that this tap sent a new SMS, so the code typed next is not an older one.
        val before = server.lastSmsCode(mobile)
        check.v<View>(R.id.tv_send).performClick()
        waitUntil { server.lastSmsCode(mobile) != before }
        check.v<EditText>(R.id.tv_code).setText(server.lastSmsCode(mobile))
        check.v<View>(R.id.tv_ok).performClick()
        val pager = reset.findViewById<ViewPager>(R.id.vp_content)
        waitUntil { pager.currentItem == 1 }

        // the back arrow of the set page goes back to the check page
        val set = reset.page<ForgetPasswordSetFragment>()
        set.v<Toolbar>(R.id.toolbar).back()
        assertEquals(0, pager.currentItem)
        assertFalse(reset.isFinishing)
        // Returns to the set page by moving the pager directly, so the same fragment handles the
        // password checks.
        pager.currentItem = 1
        set.v<EditText>(R.id.tv_new_passwd).setText("new1234")
        set.v<EditText>(R.id.tv_confirm_passwd).setText("new12345")
        // The two passwords differ, so the toast is expected at once, with no wait for a request.
        set.v<View>(R.id.tv_ok).performClick()
        assertEquals("The two passwords do not match", ShadowToast.getTextOfLatestToast())
        set.v<EditText>(R.id.tv_confirm_passwd).setText("new1234")
        set.v<View>(R.id.tv_ok).performClick()
        // The new password is saved on the server before the screen finishes, so the login check
        // afterwards must pass.
        waitUntil { reset.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(reset).resultCode)
        assertTrue(passwordWorks(mobile, "new1234"))
        answer(login, intent, reset)
        assertTrue(login.isFinishing)
    }
}

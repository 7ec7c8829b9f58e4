/*
 * Tests the account-safety page and the screens it starts: the masked phone, changing the
 * password, rebinding the phone after checking the old number, and cancelling the account. Each
 * test first creates the account on the test server and stores its user info. It then starts the
 * host activity and follows each started screen and pager page through the started, page and v
 * helpers. Codes come from the server's record of the last SMS sent to a number, so the tests type
 * the real code or a surely wrong one.
 */
package com.sylarel.supply.mine

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.orhanobut.hawk.Hawk
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.TestSupport.latestDialog
import com.sylarel.supply.TestSupport.server
import com.sylarel.supply.TestSupport.start
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.http.bean.UserInfoResp
import com.sylarel.supply.mine.account.BindPhoneActivity
import com.sylarel.supply.mine.account.BindPhoneFragment
import com.sylarel.supply.mine.account.ForgetPasswordActivity
import com.sylarel.supply.mine.account.ForgetPasswordCheckFragment
import com.sylarel.supply.mine.account.ForgetPasswordSetFragment
import com.sylarel.supply.mine.account.answer
import com.sylarel.supply.mine.account.page
import com.sylarel.supply.mine.account.passwordWorks
import com.sylarel.supply.mine.account.started
import com.sylarel.supply.mine.account.storeUserInfo
import com.sylarel.supply.mine.account.v
import com.sylarel.supply.mine.account.withPassword
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AccountSafeFragmentTest : AppTest() {

    /**
     * Sticky EventBus events outlive a test. Clearing them keeps the cancellation test's logout
     * event from being read by another test.
     */
    @Before
    fun newProcessBus() = EventBus.getDefault().removeAllStickyEvents()

    /** Sends a code to [mobile] with [send] and waits until the server has sent it. */
    private fun sendCode(send: View, mobile: String): String {
        // Reading the old code first means the wait ends only once a new code is issued, even if
        // this number already had one.
        val before = server.lastSmsCode(mobile)
        send.performClick()
        waitUntil { server.lastSmsCode(mobile) != before }
        return server.lastSmsCode(mobile)
    }

    @Test
    fun accountSafetyShowsThePhoneAndChangesThePassword() {
        val mobile = "13900050011"
        withPassword(mobile, "first1")
        storeUserInfo()
        val setting = start(SettingActivity::class.java).get()
        setting.findViewById<View>(R.id.cl_setting_safe).performClick()
        val safeHost = started(setting, MineCommonActivity::class.java).first
        val safe = safeHost.page<AccountSafeFragment>()
        // The number is masked to its first three and last four digits, e.g. 13900050011 becomes
        // 139****0011 with a +86 prefix.
        assertEquals("+86 139****0011", safe.v<TextView>(R.id.account_mobile).text.toString())

        safe.v<View>(R.id.cl_change_password).performClick()
        val pw = started(safeHost, ForgetPasswordActivity::class.java).first
        val set = pw.page<ForgetPasswordSetFragment>()
        // A five-character password leaves OK disabled even though both fields match. The
        // seven-character "second2" enables it.
        set.v<EditText>(R.id.tv_new_passwd).setText("short")
        set.v<EditText>(R.id.tv_confirm_passwd).setText("short")
        assertFalse(set.v<View>(R.id.tv_ok).isEnabled)
        set.v<EditText>(R.id.tv_new_passwd).setText("second2")
        set.v<EditText>(R.id.tv_confirm_passwd).setText("second2")
        set.v<View>(R.id.tv_ok).performClick()
        waitUntil { pw.isFinishing }
        // The server must accept the new password and refuse the old one.
        assertTrue(passwordWorks(mobile, "second2") && !passwordWorks(mobile, "first1"))
    }

    @Test
    fun changingTheBoundPhoneChecksTheOldOneFirst() {
        val old = "13900050012"
        val new = "13900050013"
        TestSupport.login(old)
        storeUserInfo()
        val host = start(MineCommonActivity::class.java).get()
        val safe = host.page<AccountSafeFragment>()
        // On this page the cl_setting_safe row starts BindPhoneActivity, which first checks the
        // current number.
        safe.v<View>(R.id.cl_setting_safe).performClick()
        val bind = started(host, BindPhoneActivity::class.java).first
        val check = bind.page<ForgetPasswordCheckFragment>()
        // The check page shows the old number masked but without the +86 prefix.
        assertEquals("139****0012", check.v<EditText>(R.id.tv_mobile).text.toString())
        val code = sendCode(check.v(R.id.tv_send), old)
        // Picks a code that surely differs from the real one: 111111 when the real code happens to
        // be 000000, otherwise 000000.
        check.v<EditText>(R.id.tv_code).setText(if (code == "000000") "111111" else "000000")
        check.v<View>(R.id.tv_ok).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        check.v<EditText>(R.id.tv_code).setText(code)
        check.v<View>(R.id.tv_ok).performClick()
        // A correct code moves the pager to its second page, the form for the new number.
        waitUntil { bind.findViewById<ViewPager>(R.id.vp_content).currentItem == 1 }

        val form = bind.page<BindPhoneFragment>()
        form.v<EditText>(R.id.tv_mobile).setText(new)
        form.v<EditText>(R.id.tv_code).setText(sendCode(form.v(R.id.tv_send), new))
        form.v<View>(R.id.tv_ok).performClick()
        waitUntil { bind.isFinishing }
        assertEquals("Phone number bound", ShadowToast.getTextOfLatestToast())
        // The new number must reach three places: the stored user_info, the still-open safety page
        // and the server's own user info.
        assertEquals(new, Hawk.get<UserInfoResp>("user_info").phone)
        assertEquals("+86 139****0013", safe.v<TextView>(R.id.account_mobile).text.toString())
        assertEquals(new, storeUserInfo().phone)
    }

    @Test
    fun cancellingTheAccountNeedsAReasonAndLogsOut() {
        val mobile = "13900050014"
        TestSupport.login(mobile)
        storeUserInfo()
        val host = start(MineCommonActivity::class.java).get()
        host.page<AccountSafeFragment>().v<View>(R.id.btn_account_cancellation).performClick()
        val (cancel, intent) = started(host, AccountCancellationActivity::class.java)
        assertEquals(mobile, cancel.findViewById<EditText>(R.id.tv_mobile).text.toString())
        cancel.findViewById<EditText>(R.id.tv_code).setText(sendCode(cancel.findViewById(R.id.tv_send), mobile))
        cancel.findViewById<View>(R.id.btn_cancellation).performClick()
        // A missing reason is refused at once with a toast before any server call, so no wait is
        // needed.
        assertEquals("注销原因不得为空", ShadowToast.getTextOfLatestToast())
        cancel.findViewById<EditText>(R.id.et_reason).setText("不再使用")
        cancel.findViewById<View>(R.id.btn_cancellation).performClick()
        // A valid reason and code bring up a confirmation dialog, and the cancellation goes ahead
        // only on its positive button.
        waitUntil { latestDialog()?.isShowing == true }
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { cancel.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).resultCode)
        // the logout every screen follows (MainActivity clears the login on it, as for K4)
        val out = EventBus.getDefault().getStickyEvent(EventMessage::class.java)
        // The logout is posted as a sticky EventMessage of type 1000 with message "cancel", so
        // screens created later still receive it.
        assertEquals(1000 to "cancel", out.type to out.message)
        // The host is handed the cancellation screen's result for the intent that started it,
        // after which it must be finishing.
        answer(host, intent, cancel)
        assertTrue(host.isFinishing)
        // Logging in again with the same number yields a new user, which shows that the server
        // really removed the account.
        assertTrue(TestSupport.login(mobile).userInfo.isNew)
    }
}

/*
 * Covers three ways through the login screen against the test server: SMS login of an unknown
 * number that goes on to registration, password login that is remembered in the account history
 * and can take a picked country code, and WeChat login of an unknown account that goes on to
 * binding a phone. Each test ends a child screen, passes that screen's result back with answer,
 * and then expects the login screen to finish and Hawk to hold a non-empty login_token. Each test
 * uses its own number, so the accounts one test creates on the server are not the ones another
 * test uses.
 */
package com.sylarel.supply.mine.account

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.sylarel.supply.AppTest
import com.sylarel.supply.CommonWebViewActivity
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport.advance
import com.sylarel.supply.TestSupport.server
import com.sylarel.supply.TestSupport.start
import com.sylarel.supply.TestSupport.waitUntil
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.mine.MineCommonActivity
import com.sylarel.supply.mine.bean.AccountHistoryBean
import com.sylarel.supply.utils.UrlClickableSpan
import com.sylarel.supply.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginActivityTest : AppTest() {

    /**
     * Clears sticky events on the default bus before each test, as a new process would start with
     * none.
     */
    @Before
    fun newProcessBus() = EventBus.getDefault().removeAllStickyEvents()

    /**
     * Gives a code that is sure to differ from the real one: "000000" in every case except when
     * the real code is "000000" itself, which gives "111111".
     */
    private fun wrong(code: String) = if (code == "000000") "111111" else "000000"

    @Test
    fun smsLoginOfANewNumberGoesOnToRegistration() {
        val mobile = "13900050001"
        val login = start(LoginActivity::class.java).get()
        val page = login.page<LoginMobileFragment>()
        // The notice holds clickable spans. Clicking the first one must start the web view screen
        // with the user agreement page in its "data" extra.
        val notice = page.v<TextView>(R.id.tv_notice)
        (notice.text as Spanned).getSpans(0, notice.text.length, UrlClickableSpan::class.java)[0].onClick(notice)
        assertEquals("https://about.mall.example/yhxy/index.html", started(login, CommonWebViewActivity::class.java).second.getStringExtra("data"))

        val send = page.v<TextView>(R.id.tv_send)
        // Seven digits are too few for a mobile number, so the send button must stay disabled.
        page.v<EditText>(R.id.tv_mobile).setText("1390005")
        assertFalse(send.isEnabled)
        page.v<EditText>(R.id.tv_mobile).setText(mobile)
        send.performClick()
        // The button disables itself once the code has been asked for and the countdown has begun.
        waitUntil { !send.isEnabled }
        // Advances the clock 1.5 s so that the countdown label has ticked to the expected value.
        advance(1500)
        assertEquals("Resend in 58s", send.text.toString())
        page.v<EditText>(R.id.tv_code).setText(wrong(server.lastSmsCode(mobile)))
        page.v<TextView>(R.id.tv_ok).performClick()
        // A wrong code only shows an error toast and leaves the user on this page.
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        page.v<EditText>(R.id.tv_code).setText(server.lastSmsCode(mobile))
        page.v<TextView>(R.id.tv_ok).performClick()
        // Peeks rather than takes, so the intent is still there for started to take and check.
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        // A successful SMS login puts the number first in the stored login history.
        assertEquals(mobile, Hawk.get<ArrayList<AccountHistoryBean>>("login_mobile_history")[0].account)

        // a new number finishes registering: nickname and password
        val (register, intent) = started(login, MineCommonActivity::class.java)
        val form = register.page<RegisterFragment>()
        form.v<EditText>(R.id.et_nick_name).setText("Buyer")
        form.v<EditText>(R.id.et_passwd).setText("secret1")
        form.v<EditText>(R.id.et_confirm_passwd).setText("secret2")
        form.v<TextView>(R.id.btn_confirm).performClick()
        // The mismatch is caught on the page, because the toast is already there without any wait.
        assertEquals("The two passwords do not match", ShadowToast.getTextOfLatestToast())
        form.v<EditText>(R.id.et_confirm_passwd).setText("secret1")
        form.v<TextView>(R.id.btn_confirm).performClick()
        waitUntil { register.isFinishing }
        assertTrue(passwordWorks(mobile, "secret1"))
        // Handing the registration result back is what makes the login screen finish.
        answer(login, intent, register)
        assertTrue(login.isFinishing)
        assertTrue(Hawk.get<String>("login_token").isNotEmpty())
    }

    @Test
    fun passwordLoginIsRememberedWithItsCountryCode() {
        val mobile = "13900050002"
        // The account must have a password on the server before the login screen opens.
        withPassword(mobile, "pass123")
        val login = start(LoginActivity::class.java).get()
        // Switches from the SMS page to the account and password page.
        login.findViewById<TextView>(R.id.tv_login_account).performClick()
        val page = login.page<LoginAccountFragment>()
        page.v<EditText>(R.id.et_mobile).setText(mobile)
        page.v<EditText>(R.id.et_passwd).setText("wrong12")
        page.v<TextView>(R.id.tv_login).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        page.v<EditText>(R.id.et_passwd).setText("pass123")
        page.v<TextView>(R.id.tv_login).performClick()
        waitUntil { login.isFinishing }
        assertTrue(Hawk.get<String>("login_token").isNotEmpty())

        // next time the account is offered again, and a country code can be picked
        val again = start(LoginActivity::class.java).get()
        val next = again.page<LoginAccountFragment>()
        // The history fills the field after the page is shown, so the test waits for it instead of
        // asserting straight away.
        waitUntil { next.v<EditText>(R.id.et_mobile).text.toString() == mobile }
        // The field is emptied, so the assertion below shows that the popup row filled it again.
        next.v<EditText>(R.id.et_mobile).setText("")
        next.v<View>(R.id.iv_account_more).performClick()
        // The account history opens in a PopupWindow. Its list has one row for each remembered
        // account, and only one account is stored here.
        val rows = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_account)
        waitUntil { rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        assertEquals(mobile, next.v<EditText>(R.id.et_mobile).text.toString())

        next.v<TextView>(R.id.tv_country_code).performClick()
        val (picker, intent) = started(again, MineCommonActivity::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.recycler_view)
        // The picker first lists four countries. Searching for Hong Kong leaves one row, whose
        // code is +852.
        waitUntil { list.childCount == 4 }
        picker.findViewById<EditText>(R.id.et_search).setText("香港")
        waitUntil { list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.content).performClick()
        // Picking a row finishes the picker at once, so no wait is needed.
        assertTrue(picker.isFinishing)
        answer(again, intent, picker)
        assertEquals("+852", next.v<TextView>(R.id.tv_country_code).text.toString())
    }

    @Test
    fun wechatLoginOfANewAccountBindsAPhone() {
        val mobile = "13900050003"
        // The controller is kept, so the activity can be paused and resumed later in the test.
        val screen = start(LoginActivity::class.java)
        val login = screen.get()
        login.findViewById<TextView>(R.id.tv_login_wechat).performClick()
        // With no WeChat package on the device, the tap only shows a toast and starts nothing.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())

        // with WeChat on the device the SDK hands it the authorisation request
        shadowOf(login.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
            // The fake package carries WECHAT_CERT in its signatures, the field the SDK's
            // signature check reads.
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(WECHAT_CERT))
        })
        login.findViewById<TextView>(R.id.tv_login_wechat).performClick()
        // The SDK starts WeChat's own activity. Its extras rebuild a SendAuth.Req whose scope asks
        // for user info.
        val req = shadowOf(login).nextStartedActivity
        assertEquals("com.tencent.mm", req.component?.packageName)
        assertEquals("snsapi_userinfo", SendAuth.Req(req.extras).scope)

        // WeChat answers through the app's entry activity; back on the login screen the server says "not registered"
        val resp = Bundle().apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }
        // The code is "wx" plus the number, the same value the last step of the test sends as
        // wxopenid to find the account.
        SendAuth.Resp().apply { code = "wx$mobile"; state = "supply_login" }.toBundle(resp)
        // Sends the response as WeChat would, aimed at the app's entry activity; the application
        // records this as a started activity.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), MMessageActV2.Args().apply {
            targetPkgName = login.packageName
            targetClassName = WXEntryActivity::class.java.name
            content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
            bundle = resp
        })
        val answer = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The entry activity handles the response and finishes at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup().get().isFinishing)
        // The login screen is paused and resumed so that it acts on the WeChat answer, which ends
        // in starting the bind screen.
        screen.pause().resume()
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }

        val (bind, intent) = started(login, BindPhoneActivity::class.java)
        val form = bind.page<BindPhoneFragment>()
        form.v<EditText>(R.id.tv_mobile).setText(mobile)
        form.v<TextView>(R.id.tv_send).performClick()
        // The last code starts as null, because no SMS was ever asked for this number, so any
        // value means the send went through.
        waitUntil { server.lastSmsCode(mobile) != null }
        form.v<EditText>(R.id.tv_code).setText(server.lastSmsCode(mobile))
        form.v<TextView>(R.id.tv_ok).performClick()
        waitUntil { bind.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(bind).resultCode)
        answer(login, intent, bind)
        assertTrue(login.isFinishing)
        assertTrue(Hawk.get<String>("login_token").isNotEmpty())
        // A second WeChat login with the same openid now returns the bound phone, which shows the
        // binding was kept on the server.
        val again = runBlocking { RetrofitSingleton.instant.wechatLogin(mapOf("wxopenid" to "wx$mobile")).await() }
        assertEquals(mobile, again.data.userInfo.phone)
    }

    /**
     * Holds the certificate as a hex string for the Signature given to the fake WeChat package.
     */
    companion object {
        /** WeChat's signing certificate, which the SDK checks before it hands WeChat a request. */
        const val WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"
    }
}

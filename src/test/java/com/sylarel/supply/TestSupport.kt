package com.sylarel.supply

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import com.orhanobut.hawk.Hawk
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.http.bean.LoginResp
import com.sylarel.supply.http.bean.SendMsgReq
import com.sylarel.supply.server.MallServer
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.URI
import java.time.Duration

/** Shared by the tests and the start: the mall server replacement, waiting for the app, reading its screens. */
object TestSupport {

    /** The replacement on 127.0.0.1, at the port of the app's base-URL setting (started once per JVM). */
    val server: MallServer by lazy { MallServer.start(URI(System.getProperty("supply.baseUrl")).port) }

    /** Runs the main looper until [done] holds, while the app's requests go on in the background. */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        // The deadline is in real time, because the server answers on real threads and not on the
        // looper's clock.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Runs everything due on the main looper, including results posted back from the
            // background.
            shadowOf(Looper.getMainLooper()).idle()
            // Checked after idling, so [done] sees the latest results. A [done] that already holds
            // returns after one idle.
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            // The short sleep lets background requests go on between idles.
            Thread.sleep(20)
        }
    }

    /** Lets [ms] of the app's clock pass (countdowns, delayed posts). */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Screens started through [start] and [next]; AppTest closes them after each test. */
    val opened = ArrayList<ActivityController<*>>()

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
        // Touching server starts the replacement before the first screen sends a request.
        server
        // Recorded before setup, so a screen that fails in setup is still closed by AppTest.
        return Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup()
    }

    /** The activity the given one started last, built and set up. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): ActivityController<T> {
        // Consumes the started intent, so a second call sees the next one or fails.
        val started = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
        // A start of another screen fails here rather than building the wrong activity.
        if (started.component?.className != cls.name) throw AssertionError("started " + started.component)
        return Robolectric.buildActivity(cls, started).also { opened.add(it) }.setup()
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The view tree as text: one line a view, with its id, class and text. */
    fun dump(view: View, indent: String = "", out: StringBuilder = StringBuilder()): String {
        // Invisible and gone views are left out together with their subtrees.
        if (view.visibility != View.VISIBLE) return out.toString()
        // An id without a resource entry name is left out instead of failing the dump.
        val id = if (view.id != View.NO_ID) try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""
        out.append(indent).append(view.javaClass.simpleName)
        if (id.isNotEmpty()) out.append(" #").append(id)
        // Newlines become spaces so each view stays on one line.
        if (view is TextView && view.text.isNotEmpty()) out.append(" \"").append(view.text.toString().replace('\n', ' ')).append('"')
        out.append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ", out)
        return out.toString()
    }

    /**
     * Logs [mobile] in by SMS code through the app's own Api (a new number is registered by the server), and stores
     * the login as the login screens do. The server's state lives as long as the JVM: tests use their own numbers.
     */
    fun login(mobile: String): LoginResp = runBlocking {
        val api = RetrofitSingleton.instant
        // Starts the server before the first request.
        server
        api.getMsgCodeAction(HttpUtil.createRequestParamMap("mall.mobile.getRegMobileMsgSend",
                CommonUtil.toJson(SendMsgReq(mobile)))).await()
        val map = HashMap<String, Any?>()
        map["countryCode"] = "86"
        map["loginName"] = mobile
        // The code is taken from the server's record of the SMS just sent.
        map["ckcode"] = server.lastSmsCode(mobile)
        val resp = api.mobileLogin(map).await()
        // A failed login stops the test here with the server's message.
        if (!resp.success) throw AssertionError("login failed: " + resp.msg)
        // These are the same Hawk keys the app clears on logout.
        Hawk.put("login_token", resp.data.token)
        Hawk.put("login_user_info", resp.data)
        resp.data
    }
}

/**
 * Base of the app's Robolectric tests. Robolectric builds a new Application for each test in one JVM, while library
 * statics live on: Glide's view-tag setting (SupplyApplication sets it once per process), EventBus's default bus
 * (with the screens and sticky events of the test before) and FileProvider's roots (the folders of the test before)
 * start anew after each test, as in a new process; the screens the test opened are closed, so that none of them
 * answers the IM or the bus in the next test, the app's own per-process push flag is reset and the IM session ends.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
abstract class AppTest {
    @After
    fun newProcess() {
        // Each screen not already destroyed is closed. runCatching keeps one failing teardown from
        // stopping the rest.
        for (screen in TestSupport.opened) runCatching { if (!screen.get().isDestroyed) screen.pause().stop().destroy() }
        TestSupport.opened.clear()
        SupplyApplication.getui_init = false
        // Ends the IM session, so the next test's store starts logged out.
        NIMClient.getService(AuthService::class.java).logout()
        Glide.tearDown()
        ViewTarget::class.java.getDeclaredField("isTagUsedAtLeastOnce").apply { isAccessible = true }.setBoolean(null, false)
        // With the default instance null, the next EventBus.getDefault() builds a new bus.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }
}

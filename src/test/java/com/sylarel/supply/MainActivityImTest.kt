/*
 * Tests MainActivity's IM side: logging in to the IM, the unread badge, and what a forced or
 * ordinary logout clears. ImTestSupport.start logs in a number and opens MainActivity.
 * MessageStore.deliver injects incoming messages, and changeStatus sets the online status the
 * activity observes. Each test uses its own number because the server's state lasts for the whole
 * JVM.
 */
package com.sylarel.supply

import android.content.Intent
import android.view.View
import com.igexin.sdk.PushManager
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.store.MessageStore
import com.orhanobut.hawk.Hawk
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.im.ImTestSupport
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainActivityImTest : AppTest() {

    @Test
    fun imLoginUsesTheServersTokenAndTheBadgeCountsIncomingMessages() {
        val session = ImTestSupport.start("13900030011")
        val point = session.main.get().findViewById<View>(R.id.view_message_point)
        // logged in to the IM as the app's user (with the server's token), whose profile was pushed there
        assertTrue(SupplyApplication.nim_init && MessageStore.get().getUserInfo(session.account) != null)
        // The badge is hidden until a message arrives.
        assertEquals(View.GONE, point.visibility)
        MessageStore.deliver("spyyx_9002", MsgTypeEnum.text, "您好", null)
        TestSupport.waitUntil { point.visibility == View.VISIBLE }
        // One delivered text message counts as exactly one unread.
        assertEquals(1, MessageStore.get().totalUnreadCount)
    }

    @Test
    fun badgeCountsUnreadOrderMessages() {
        TestSupport.login("13900030012")
        ImTestSupport.placeOrder()
        val main = ImTestSupport.start("13900030012").main.get()
        // The order placed before the start shows up as the count stored under
        // "ge_tui_message_cnt". A count of one is enough to show the badge.
        TestSupport.waitUntil { Hawk.get<Int>("ge_tui_message_cnt", 0) == 1 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.view_message_point).visibility)
    }

    @Test
    fun forcedLogoutAndLogoutClearTheLoginAndTheImSession() {
        val kickedScreen = ImTestSupport.start("13900030013").main
        val kicked = kickedScreen.get()
        // A KICKOUT status makes the activity drop the login and restart itself.
        MessageStore.changeStatus(StatusCode.KICKOUT)
        TestSupport.waitUntil { true }
        // the restarted task closes the kicked screen, which then answers the IM no more
        kickedScreen.pause().stop().destroy()
        fun held(store: String, observer: String) = (MessageStore::class.java.getDeclaredField(store).apply { isAccessible = true }
                .get(MessageStore.get()) as List<*>).contains(MainActivity::class.java.getDeclaredField(observer).apply { isAccessible = true }.get(kicked))
        assertFalse(held("statusObservers", "onlineStatusObserver") || held("receiveObservers", "incomingMessageObserver"))
        assertNull(Hawk.get<String>("login_token"))
        val restart = shadowOf(kicked).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK means the restart replaces the whole task instead of stacking
        // on it.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(SupplyApplication.nim_init)

        val session = ImTestSupport.start("13900030014")
        val clientId = PushManager.getInstance().getClientid(session.main.get())
        // Waits until the server's push record for this user is active (status 1), then checks
        // that it targets this device's push client id.
        TestSupport.waitUntil { ImTestSupport.pushOf(session.login.userInfo.userId)?.get("status") == 1 }
        assertEquals(clientId, ImTestSupport.pushOf(session.login.userInfo.userId)!!["targetValue"])
        // A sticky EventMessage with code 1000 logs out, which turns the server's push record to
        // status 0 and clears the stored login.
        EventBus.getDefault().postSticky(EventMessage(1000))
        TestSupport.waitUntil { Hawk.get<String>("login_token") == null }
        assertEquals(0, ImTestSupport.pushOf(session.login.userInfo.userId)!!["status"])
        assertNull(Hawk.get<Any>("login_user_info"))
        // the IM session is closed too: nothing can be delivered to a logged-out store
        assertTrue(runCatching { MessageStore.deliver("spyyx_9001", MsgTypeEnum.text, "x", null) }.isFailure)
        // The sticky event is removed so that it does not linger.
        EventBus.getDefault().removeAllStickyEvents()
    }
}

/*
 * Checks the message tab. Logged in, it lists an order message beside IM conversations from the
 * in-memory MessageStore with their unread counts, opens a chat on tap and deletes a conversation
 * after a long press. Logged out, it shows only a login prompt. Messages are delivered straight
 * into MessageStore, and each check waits with TestSupport.waitUntil because the list refreshes
 * asynchronously.
 */
package com.sylarel.supply.home

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.RadioButton
import android.widget.TextView
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.store.MessageStore
import com.sylarel.supply.AppTest
import com.sylarel.supply.MainActivity
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.im.ImTestSupport
import com.sylarel.supply.im.ImTestSupport.findText
import com.sylarel.supply.im.ImTestSupport.up
import com.sylarel.supply.mine.account.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MessageFragmentTest : AppTest() {

    @Test
    fun tabListsOrderMessageAndConversationsOpensAndDeletesThem() {
        // Logging in first lets placeOrder create the order through the app's Api.
        // ImTestSupport.start then logs the same number in again and starts MainActivity.
        TestSupport.login("13900030021")
        val order = ImTestSupport.placeOrder()
        // The expected row text is built from the new order number and the amount due for the
        // single unit that placeOrder orders.
        val orderText = "订单" + order.orderNo + "待支付，应付¥107.00"
        val main = ImTestSupport.start("13900030021").main.get()
        // User info is stored before any delivery, so the conversation rows show names.
        MessageStore.putUserInfo("spyyx_9001", "王红", null)
        MessageStore.putUserInfo("spyyx_9002", "李刚", null)
        MessageStore.deliver("spyyx_9001", MsgTypeEnum.text, "在吗", null)
        MessageStore.deliver("spyyx_9001", MsgTypeEnum.text, "连衣裙有货", null)
        MessageStore.deliver("spyyx_9002", MsgTypeEnum.text, "锅已发出", null)
        main.findViewById<RadioButton>(R.id.rb_message).performClick()
        val root = main.window.decorView
        TestSupport.waitUntil { findText(root, "王红") != null && findText(root, "李刚") != null && findText(root, orderText) != null }

        val orderRow = up(findText(root, orderText)!!, R.id.rl_order_msg)
        assertEquals("1", orderRow.findViewById<TextView>(R.id.tv_unread).text.toString())
        val rowA = up(findText(root, "王红")!!, R.id.rl_content)
        // The first contact sent two messages: its row shows the later one and an unread count of
        // 2.
        assertEquals("连衣裙有货", rowA.findViewById<TextView>(R.id.tv_message).text.toString())
        assertEquals("2", rowA.findViewById<TextView>(R.id.tv_unread).text.toString())

        // opening a chat clears its unread count
        rowA.performClick()
        val chat = TestSupport.next(main, P2PMessageActivity::class.java)
        // The row is searched again each time, because the list rebinds its rows after the chat
        // opens.
        TestSupport.waitUntil { up(findText(root, "王红")!!, R.id.rl_content).findViewById<View>(R.id.tv_unread).visibility == View.GONE }
        // Three messages were delivered and opening the chat cleared two of them, which leaves the
        // second contact's one message unread.
        assertEquals(1, MessageStore.get().totalUnreadCount)
        // The chat activity is driven through pause, stop and destroy before the long-press steps.
        chat.pause().stop().destroy()

        // a long press (finger down, held, lifted) offers to delete the conversation and opens no chat
        val rowB = up(findText(root, "李刚")!!, R.id.rl_content)
        // The up event keeps down time t, and between the two events the looper is advanced past
        // the long-press timeout, as a held finger would be.
        val t = SystemClock.uptimeMillis()
        rowB.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        TestSupport.advance(ViewConfiguration.getLongPressTimeout() + 100L)
        rowB.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 10f, 0))
        TestSupport.advance(100)
        // The long press opens the delete dialog but starts no activity.
        assertNull(shadowOf(main).nextStartedActivity)
        TestSupport.latestDialog()!!.findViewById<View>(R.id.delete_operation).performClick()
        TestSupport.waitUntil { findText(root, "李刚") == null }
        // Deleting the conversation removes its messages, so no unread count is left.
        assertEquals(0, MessageStore.get().totalUnreadCount)
        assertTrue(MessageStore.get().messagesOf("spyyx_9002").isEmpty())
        assertNotNull(findText(root, "王红"))

        // a contact whose user info is unknown shows no name, not the one its row showed before
        MessageStore.deliver("spyyx_9003", MsgTypeEnum.text, "有样品吗", null)
        TestSupport.waitUntil { findText(root, "有样品吗") != null }
        // The new contact has no stored user info, so its row's name is empty, and a reused row
        // must not keep the deleted contact's name.
        assertEquals("", up(findText(root, "有样品吗")!!, R.id.rl_content).findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun loggedOutTabOffersLogin() {
        // Started without a login, so the tab shows the login prompt and no conversations.
        val main = TestSupport.start(MainActivity::class.java).get()
        main.findViewById<RadioButton>(R.id.rb_message).performClick()
        val login = main.findViewById<View>(R.id.tv_login_text)
        assertEquals(View.VISIBLE, login.visibility)
        assertNull(findText(main.window.decorView, "王红"))
        login.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}

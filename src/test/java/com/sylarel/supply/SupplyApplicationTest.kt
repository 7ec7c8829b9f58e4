/*
 * Checks the notification SupplyApplication posts for incoming IM messages. The title is the
 * sender's name, and the text is the message itself for text, a bracketed label for other types, a
 * product-link label for a goods card, and a recall note after a revoke. shown reads the
 * notification under tag "nim_message" with the sender account's hashCode as id. Every message
 * from one sender therefore replaces the one before.
 */
package com.sylarel.supply

import android.app.Notification
import android.app.NotificationManager
import com.netease.nim.uikit.api.custom.GoodsLinkAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.store.MessageStore
import com.sylarel.supply.im.ImTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SupplyApplicationTest : AppTest() {

    @Test
    fun notificationTextFollowsTheMessageType() {
        ImTestSupport.start("13900030001")
        val seller = "spyyx_9001"
        // The sender's name is stored before any message arrives, so the title can use it.
        MessageStore.putUserInfo(seller, "王红", null)
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        fun shown(): Notification {
            TestSupport.waitUntil { true }
            return shadowOf(manager).getNotification("nim_message", seller.hashCode())
        }
        fun text() = shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString()

        MessageStore.deliver(seller, MsgTypeEnum.text, "还有货吗", null)
        assertEquals("王红", shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("还有货吗", text())
        val expected = linkedMapOf(MsgTypeEnum.image to "[Image]", MsgTypeEnum.audio to "[Voice]",
                MsgTypeEnum.video to "[Video]", MsgTypeEnum.location to "[Location]", MsgTypeEnum.file to "[File]",
                MsgTypeEnum.robot to "[Robot message]", MsgTypeEnum.custom to "[Custom message]")
        for ((type, label) in expected) {
            MessageStore.deliver(seller, type, null, null)
            // The type's name is the assertion message, so a failure tells which type broke.
            assertEquals(type.name, label, text())
        }
        val card = GoodsLinkAttachment().apply { linkUrl = "1001"; title = "碎花雪纺连衣裙"; factoryPrice = 8900 }
        // A goods card is sent as a custom message but gets its own label, not "[Custom message]".
        val link = MessageStore.deliverCustom(seller, card.toJson(true))
        assertEquals("[Product link]", text())
        MessageStore.revoke(link.uuid)
        assertEquals("A message was recalled", text())
    }
}

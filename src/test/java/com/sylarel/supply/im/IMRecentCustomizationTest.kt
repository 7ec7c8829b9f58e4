/*
 * Checks the one-line digest that IMRecentCustomization builds for a recent contact. A text
 * message shows its own content, and each other message type shown maps to a bracketed label; a
 * custom message is told apart by its attachment.
 */
package com.sylarel.supply.im

import com.netease.nim.uikit.api.custom.GoodsLinkAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.sylarel.supply.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class IMRecentCustomizationTest : AppTest() {

    /**
     * Builds a minimal RecentContact with a fixed contact, zero unread and zero time, so only the
     * type, content and attachment vary between cases.
     */
    private fun recent(type: MsgTypeEnum, content: String? = null, attachment: MsgAttachment? = null) = object : RecentContact {
        override fun getContactId() = "spyyx_9001"
        override fun getFromAccount() = "spyyx_9001"
        override fun getUnreadCount() = 0
        override fun getTime() = 0L
        override fun getMsgType() = type
        override fun getContent() = content
        override fun getRecentMessageId() = "no-such-message"
        override fun getAttachment() = attachment
    }

    @Test
    fun digestNamesTheKindOfTheLatestMessage() {
        val digest = IMRecentCustomization(RuntimeEnvironment.getApplication())
        assertEquals("在吗", digest.getDefaultDigest(recent(MsgTypeEnum.text, "在吗")))
        assertEquals("[Image]", digest.getDefaultDigest(recent(MsgTypeEnum.image)))
        assertEquals("[Voice]", digest.getDefaultDigest(recent(MsgTypeEnum.audio)))
        assertEquals("[Robot message]", digest.getDefaultDigest(recent(MsgTypeEnum.robot)))
        assertEquals("[Notice]", digest.getDefaultDigest(recent(MsgTypeEnum.tip)))
        // A custom message carrying a GoodsLinkAttachment gets the product-link label, while the
        // next case, with no attachment, gets the generic custom label.
        assertEquals("[Product link]", digest.getDefaultDigest(recent(MsgTypeEnum.custom, null, GoodsLinkAttachment())))
        assertEquals("[Custom message]", digest.getDefaultDigest(recent(MsgTypeEnum.custom)))
    }
}

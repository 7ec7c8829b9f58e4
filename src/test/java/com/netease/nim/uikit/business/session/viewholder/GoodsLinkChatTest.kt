/*
 * Runs two Robolectric flows between the shop pages and the chat screen, each starting
 * ImTestSupport with its own number. The first opens ProductDetailActivity for goods 1001, waits
 * for its name and taps contact-seller. It then follows the started P2PMessageActivity, sends the
 * goods card and checks the stored card's fields and direction. Next it taps the card to confirm
 * that it starts the product page for the same goods, and sends typed text to check it is listed
 * and stored last. The second places an order, opens its detail page and checks that the message
 * button starts the chat for the seller account.
 */
package com.netease.nim.uikit.business.session.viewholder

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nim.uikit.api.custom.GoodsLinkAttachment
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.store.MessageStore
import com.sylarel.supply.AppTest
import com.sylarel.supply.R
import com.sylarel.supply.TestSupport
import com.sylarel.supply.im.ImTestSupport
import com.sylarel.supply.im.ImTestSupport.findText
import com.sylarel.supply.order.OrderDetailActivity
import com.sylarel.supply.product.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class GoodsLinkChatTest : AppTest() {

    @Test
    fun askTheSellerSendsTheGoodsCardWhichOpensTheProduct() {
        ImTestSupport.start("13900030031")
        val detail = TestSupport.start(ProductDetailActivity::class.java, Intent().putExtra("beanId", "1001")).get()
        TestSupport.waitUntil { detail.findViewById<TextView>(R.id.tv_name).text.toString() == "碎花雪纺连衣裙" }
        detail.findViewById<TextView>(R.id.tv_contact_seller).performClick()
        val controller = TestSupport.next(detail, P2PMessageActivity::class.java)
        val chat = controller.get()
        val root = chat.window.decorView
        assertEquals("spyyx_9001", chat.intent.getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT))
        // An empty store before sending makes the index-0 lookup below the card just sent.
        assertTrue(MessageStore.get().messagesOf("spyyx_9001").isEmpty())

        root.findViewById<TextView>(R.id.message_send).performClick()
        TestSupport.waitUntil { MessageStore.get().messagesOf("spyyx_9001").isNotEmpty() }
        val sent = MessageStore.get().messagesOf("spyyx_9001")[0]
        val card = sent.attachment as GoodsLinkAttachment
        assertEquals(listOf("1001", "碎花雪纺连衣裙", 8900L), listOf(card.linkUrl, card.title, card.factoryPrice))
        assertEquals(MsgDirectionEnum.Out, sent.direct)

        // the sent card (the first row) opens the product page
        val list = root.findViewById<RecyclerView>(R.id.nim_message_list)
        // Two rows are expected, the card first; child 1 of its row is the view tapped, so the
        // test depends on the row's child order.
        TestSupport.waitUntil { list.childCount == 2 }
        (list.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        val opened = shadowOf(chat).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("1001", opened.getStringExtra("beanId"))

        // typed text is stored and listed
        root.findViewById<EditText>(R.id.nim_message_input).setText("请问起批量？")
        root.findViewById<TextView>(R.id.nim_message_send).performClick()
        TestSupport.waitUntil { findText(root, "请问起批量？") != null }
        assertEquals("请问起批量？", MessageStore.get().messagesOf("spyyx_9001").last().content)
        // Drives the chat through pause, stop and destroy so its lifecycle ends within this test.
        controller.pause().stop().destroy()
    }

    @Test
    fun orderDetailOpensTheChatWithTheSeller() {
        ImTestSupport.start("13900030032")
        val order = ImTestSupport.placeOrder()
        val detail = TestSupport.start(OrderDetailActivity::class.java, Intent().putExtra("orderNo", order.orderNo)).get()
        TestSupport.waitUntil { detail.window.decorView.findViewById<View>(R.id.ll_message) != null }
        detail.window.decorView.findViewById<View>(R.id.ll_message).performClick()
        val chat = shadowOf(detail).nextStartedActivity
        assertEquals(P2PMessageActivity::class.java.name, chat.component!!.className)
        assertEquals("spyyx_9002", chat.getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT))
    }
}

/*
 * Checks that CustomAttachParser turns a GoodsLinkAttachment's JSON back into an equal card, and
 * that a GoodsLinkUnSendAttachment comes back as its own type with only the link set. Text that is
 * not JSON, and JSON with type 9 and an empty data object, both parse to null.
 */
package com.netease.nim.uikit.api.custom

import com.sylarel.supply.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CustomAttachParserTest : AppTest() {

    @Test
    fun goodsCardsSurviveTheJsonRoundTripAndOtherJsonGivesNull() {
        val parser = CustomAttachParser()
        val sent = GoodsLinkAttachment().apply { linkUrl = "1001"; cover = "http://h/p.png"; factoryPrice = 8900; title = "连衣裙" }
        val back = parser.parse(sent.toJson(true)) as GoodsLinkAttachment
        // Comparing two lists checks all four fields in one assertion; factoryPrice must come back
        // as the Long 8900L.
        assertEquals(listOf("1001", "http://h/p.png", 8900L, "连衣裙"), listOf(back.linkUrl, back.cover, back.factoryPrice, back.title))
        val unsent = parser.parse(GoodsLinkUnSendAttachment().apply { linkUrl = "2002" }.toJson(false))
        assertTrue(unsent is GoodsLinkUnSendAttachment)
        assertEquals("2002", (unsent as GoodsLinkUnSendAttachment).linkUrl)
        assertNull(unsent.title)
        assertNull(parser.parse("{\"type\":9,\"data\":{}}"))
        assertNull(parser.parse("not json"))
    }
}

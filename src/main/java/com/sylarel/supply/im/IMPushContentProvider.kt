package com.sylarel.supply.im

import com.sylarel.supply.R
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.custom.GoodsLinkAttachment
import com.netease.nim.uikit.api.model.CustomPushContentProvider
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * Push text and payload of the IM messages this app sends. A goods link is pushed as the link label
 * and the goods title; other messages keep the IM service's default text. The payload lets the
 * receiver open the chat with the sender.
 */
class IMPushContentProvider : CustomPushContentProvider {

    override fun getPushContent(message: IMMessage): String? {
        val attachment = message.attachment
        if (attachment is GoodsLinkAttachment) {
            val label = NimUIKit.getContext().getString(R.string.message_type_link)
            return if (attachment.title.isNullOrEmpty()) label else label + attachment.title
        }
        return null
    }

    override fun getPushPayload(message: IMMessage): Map<String, Any> {
        val payload = HashMap<String, Any>()
        payload["sessionType"] = message.sessionType.name
        payload["sessionId"] = message.fromAccount ?: ""
        return payload
    }
}

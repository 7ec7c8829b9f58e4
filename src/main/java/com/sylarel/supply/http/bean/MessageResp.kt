package com.sylarel.supply.http.bean

import com.google.gson.Gson
import com.google.gson.JsonParser

/**
 * A page of order push messages. Each message carries its body as a JSON string in content,
 * {"title": ..., "text": ...}; decodeMessageItem turns it into messageItemBean.
 */
class MessageResp {
    var list: MutableList<MessageBean> = ArrayList()

    class MessageBean {
        var createTime: Long? = null
        var orderId: String? = null
        var content: String? = null
        var messageItemBean: MessageItemBean? = null

        /**
         * A content that is not a JSON object is shown as the text, with no title.
         */
        fun decodeMessageItem() {
            val raw = content
            messageItemBean = try {
                val element = JsonParser().parse(raw ?: "")
                if (element.isJsonObject) {
                    Gson().fromJson(element, MessageItemBean::class.java)
                } else {
                    MessageItemBean().apply { text = raw }
                }
            } catch (e: Exception) {
                MessageItemBean().apply { text = raw }
            }
        }
    }

    class MessageItemBean {
        var title: String? = null
        var text: String? = null
    }
}

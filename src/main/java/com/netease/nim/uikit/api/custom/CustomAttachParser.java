package com.netease.nim.uikit.api.custom;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the JSON of a custom message back into its attachment, by its "type": the goods cards.
 * Unknown types and unreadable JSON give null.
 */
public class CustomAttachParser implements MsgAttachmentParser {
    public static final int TYPE_GOODS_LINK = 1;
    public static final int TYPE_GOODS_LINK_UNSEND = 2;

    @Override
    public MsgAttachment parse(String attach) {
        try {
            JSONObject json = new JSONObject(attach);
            GoodsLinkBaseAttachment attachment;
            switch (json.optInt("type")) {
                case TYPE_GOODS_LINK:
                    attachment = new GoodsLinkAttachment();
                    break;
                case TYPE_GOODS_LINK_UNSEND:
                    attachment = new GoodsLinkUnSendAttachment();
                    break;
                default:
                    return null;
            }
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                attachment.fromData(data);
            }
            return attachment;
        } catch (JSONException e) {
            return null;
        }
    }
}

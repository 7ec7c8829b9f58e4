/*
 * Stand-in for the NetEase IM SDK's MessageBuilder: builds an outgoing message from the logged-in
 * account (not yet stored; MsgService.sendMessage stores it).
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.store.MessageStore;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return MessageStore.get().newOutgoing(sessionId, sessionType, MsgTypeEnum.text, text, null);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        return MessageStore.get().newOutgoing(sessionId, sessionType, MsgTypeEnum.custom, null, attachment);
    }
}

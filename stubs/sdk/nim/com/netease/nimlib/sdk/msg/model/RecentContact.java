/*
 * Stand-in for the NetEase IM SDK's RecentContact: one conversation in the recent list, described by
 * its latest message and its unread count.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

public interface RecentContact {
    String getContactId();

    String getFromAccount();

    int getUnreadCount();

    long getTime();

    MsgTypeEnum getMsgType();

    String getContent();

    String getRecentMessageId();

    MsgAttachment getAttachment();
}

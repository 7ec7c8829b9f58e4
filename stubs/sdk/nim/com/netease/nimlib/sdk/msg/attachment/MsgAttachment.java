/*
 * Stand-in for the NetEase IM SDK's MsgAttachment: the payload of a non-text message; toJson is what a
 * custom attachment is sent as and what MsgAttachmentParser reads back.
 */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}

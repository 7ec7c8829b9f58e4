/*
 * Stand-in for the NetEase IM SDK's FileAttachment: marks a file message (the app only tells the kinds
 * apart; no media is handled in process).
 */
package com.netease.nimlib.sdk.msg.attachment;

public class FileAttachment implements MsgAttachment {

    @Override
    public String toJson(boolean send) {
        // Always an empty JSON object here; the real attachment writes its own fields.
        return "{}";
    }
}

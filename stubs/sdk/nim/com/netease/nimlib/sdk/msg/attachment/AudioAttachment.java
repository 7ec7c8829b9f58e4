/*
 * Stand-in for the NetEase IM SDK's AudioAttachment: marks a audio message (the app only tells the kinds
 * apart; no media is handled in process).
 */
package com.netease.nimlib.sdk.msg.attachment;

public class AudioAttachment implements MsgAttachment {

    @Override
    public String toJson(boolean send) {
        // Always an empty JSON object here; the real attachment writes its own fields.
        return "{}";
    }
}

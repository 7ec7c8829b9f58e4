/*
 * Stand-in for the NetEase IM SDK's VideoAttachment: marks a video message (the app only tells the kinds
 * apart; no media is handled in process).
 */
package com.netease.nimlib.sdk.msg.attachment;

public class VideoAttachment implements MsgAttachment {

    @Override
    public String toJson(boolean send) {
        // Always an empty JSON object here; the real attachment writes its own fields.
        return "{}";
    }
}

/*
 * Stand-in for the NetEase IM UI kit's push-content provider (the kit is not served): the chat screen
 * asks it for the push text and payload of each message it sends. A null content keeps the default.
 */
package com.netease.nim.uikit.api.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public interface CustomPushContentProvider {
    String getPushContent(IMMessage message);

    Map<String, Object> getPushPayload(IMMessage message);
}

/*
 * Stand-in for the NetEase IM UI kit's MsgRevokeFilter (the kit is not served): own messages that may
 * not be recalled from the chat screen's long-press menu.
 */
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MsgRevokeFilter {
    boolean shouldIgnore(IMMessage message);
}

/*
 * Stand-in for the NetEase IM UI kit's MsgForwardFilter (the kit is not served): messages that may
 * not be forwarded. The chat screen of this stand-in has no forwarding, so it only keeps the filter.
 */
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MsgForwardFilter {
    boolean shouldIgnore(IMMessage message);
}

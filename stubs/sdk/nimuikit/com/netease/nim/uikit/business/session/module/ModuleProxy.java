/*
 * Stand-in for the NetEase IM UI kit's ModuleProxy (the kit is not served): what a chat screen offers
 * its message view holders, here sending a message.
 */
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ModuleProxy {
    boolean sendMessage(IMMessage message);
}

/*
 * Stand-in for the NetEase IM SDK's MessageNotifierCustomization: lets the app write the text of the
 * notification the in-process store posts for an incoming message (content, ticker) and for a
 * recalled one. A null answer means the default.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MessageNotifierCustomization {

    public String makeNotifyContent(String nick, IMMessage message) {
        return null;
    }

    public String makeTicker(String nick, IMMessage message) {
        return null;
    }

    public String makeRevokeMsgTip(String revokeAccount, IMMessage item) {
        return null;
    }
}

/*
 * Stand-in for the NetEase IM UI kit's TipOther (the app's fork of the kit, not served): the text used
 * when the tip is about the other side's message.
 * Type 1 is the recall tip ("你/对方" + "撤回了一条消息"); other types have no text.
 */
package com.netease.nim.uikit.business.session.helper;

public class TipOther {
    public static final int TYPE_REVOKE = 1;

    public static String getContentByType(int type) {
        return type == TYPE_REVOKE ? "对方" : "";
    }
}

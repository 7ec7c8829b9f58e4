/*
 * Stand-in for the NetEase IM UI kit's SessionEventListener (the kit is not served): taps in the chat
 * screen on a sender's avatar, and on a read receipt.
 */
package com.netease.nim.uikit.api.model.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface SessionEventListener {
    void onAvatarClicked(Context context, IMMessage message);

    void onAvatarLongClicked(Context context, IMMessage message);

    void onAckMsgClicked(Context context, IMMessage message);
}

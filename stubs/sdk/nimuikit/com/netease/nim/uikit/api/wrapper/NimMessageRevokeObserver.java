/*
 * Stand-in for the NetEase IM UI kit's NimMessageRevokeObserver (the kit is not served): when a
 * message is recalled, puts a tip in its place in the session ("你撤回了一条消息" for one's own,
 * "对方撤回了一条消息" for the other side's), with the recalled message's direction.
 */
package com.netease.nim.uikit.api.wrapper;

import android.content.Context;

import com.netease.nim.uikit.business.session.helper.TipContent;
import com.netease.nim.uikit.business.session.helper.TipMe;
import com.netease.nim.uikit.business.session.helper.TipOther;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.store.MessageStore;

public class NimMessageRevokeObserver implements Observer<RevokeMsgNotification> {
    private final Context context;

    public NimMessageRevokeObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onEvent(RevokeMsgNotification notification) {
        IMMessage message = notification == null ? null : notification.getMessage();
        if (message == null) {
            return;
        }
        String who = message.getDirect() == MsgDirectionEnum.Out
                ? TipMe.getContentByType(TipMe.TYPE_REVOKE) : TipOther.getContentByType(TipOther.TYPE_REVOKE);
        MessageStore.get().insertTip(message.getSessionId(), message.getFromAccount(), message.getDirect(),
                who + TipContent.getContentByType(TipContent.TYPE_REVOKE));
    }
}

/*
 * Stand-in for the NetEase IM SDK's MsgServiceObserve: incoming messages, recalled messages and
 * recent-contact changes; served by the in-process com.netease.nimlib.store.MessageStore.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.List;

public interface MsgServiceObserve {
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register);

    /** Called with the recent contacts that changed (not the whole list). */
    void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);
}

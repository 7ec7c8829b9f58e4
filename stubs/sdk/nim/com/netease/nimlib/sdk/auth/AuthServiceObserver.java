/*
 * Stand-in for the NetEase IM SDK's AuthServiceObserver: login-state changes; served by the in-process
 * com.netease.nimlib.store.MessageStore.
 */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public interface AuthServiceObserver {
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);
}

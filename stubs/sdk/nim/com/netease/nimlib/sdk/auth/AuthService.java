/*
 * Stand-in for the NetEase IM SDK's AuthService (login/logout); served by the in-process
 * com.netease.nimlib.store.MessageStore.
 */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}

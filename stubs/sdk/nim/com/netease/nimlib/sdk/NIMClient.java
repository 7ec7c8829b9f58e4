/*
 * Stand-in for the NetEase IM SDK's NIMClient: the entry point. Every service the app asks for through
 * getService is answered by the in-process message store (com.netease.nimlib.store.MessageStore);
 * nothing connects to a server.
 */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.store.MessageStore;

public class NIMClient {

    /** Keeps the options; a non-null loginInfo is logged in automatically by initSDK. */
    public static void config(Context context, LoginInfo loginInfo, SDKOptions options) {
        MessageStore.get().config(context, loginInfo, options);
    }

    public static void initSDK() {
        MessageStore.get().initSDK();
    }

    public static <T> T getService(Class<T> clazz) {
        MessageStore store = MessageStore.get();
        if (!clazz.isInstance(store)) {
            throw new IllegalArgumentException("no such IM service: " + clazz.getName());
        }
        return clazz.cast(store);
    }
}

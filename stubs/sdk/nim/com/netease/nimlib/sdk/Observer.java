/*
 * Stand-in for the NetEase IM SDK's Observer: the callback the SDK's observe* methods call with each
 * change. Here the in-process store (com.netease.nimlib.store.MessageStore) calls it on the main thread.
 */
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}

/*
 * Stand-in for the NetEase IM SDK's RequestCallback: the answer to an asynchronous SDK call
 * (InvocationFuture.setCallback), delivered on the main thread.
 */
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}

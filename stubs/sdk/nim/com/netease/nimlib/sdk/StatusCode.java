/*
 * Stand-in for the NetEase IM SDK's StatusCode: the login state reported to
 * AuthServiceObserver.observeOnlineStatus observers.
 */
package com.netease.nimlib.sdk;

/**
 * The real StatusCode has more states than these five.
 */
public enum StatusCode {
    UNLOGIN,
    LOGINED,
    /** Logged in on another device: the SDK stops and will not log in again by itself. */
    KICKOUT,
    /** The account is banned. */
    FORBIDDEN,
    /** The token is no longer valid. */
    PWD_ERROR;

    public boolean wontAutoLogin() {
        return this == KICKOUT || this == FORBIDDEN || this == PWD_ERROR;
    }
}

/*
 * Stand-in for the NetEase IM SDK's ResponseCode: the result codes the in-process store answers with.
 */
package com.netease.nimlib.sdk;

public final class ResponseCode {
    public static final int RES_SUCCESS = 200;
    /** Wrong account or token. */
    public static final int RES_EUNAUTHORIZED = 302;
    /** Not logged in. */
    public static final int RES_ENONEXIST_LOGIN = 1000;
    public static final int RES_EXCEPTION = 1001;

    private ResponseCode() {
    }
}

/*
 * Stand-in for the NetEase IM SDK's UserInfoProvider: where the SDK looks up a sender's name for the
 * notification of an incoming message.
 */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface UserInfoProvider {
    UserInfo getUserInfo(String account);
}

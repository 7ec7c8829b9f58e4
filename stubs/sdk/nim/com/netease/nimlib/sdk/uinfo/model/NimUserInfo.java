/*
 * Stand-in for the NetEase IM SDK's NimUserInfo: the user info the IM service keeps for an account.
 */
package com.netease.nimlib.sdk.uinfo.model;

public interface NimUserInfo extends UserInfo {
}

/*
 * Stand-in for the NetEase IM SDK's UserInfoFieldEnum: the user-info fields the app sets.
 */
package com.netease.nimlib.sdk.uinfo.constant;

/**
 * The SDK's enum has more fields, such as SIGNATURE and GENDER. This stub declares only these two.
 */
public enum UserInfoFieldEnum {
    Name, AVATAR
}

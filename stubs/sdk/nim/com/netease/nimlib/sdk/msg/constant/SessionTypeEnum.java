/*
 * Stand-in for the NetEase IM SDK's SessionTypeEnum: the app only chats one to one (P2P), where the
 * session id is the other party's account.
 */
package com.netease.nimlib.sdk.msg.constant;

/**
 * Only P2P here; the real enum also has Team and ChatRoom.
 */
public enum SessionTypeEnum {
    P2P
}

/*
 * Stand-in for the NetEase IM UI kit's UIKitOptions (the kit is not served): its start-up switches.
 * This stand-in builds no friend or team cache and has no @-member feature, so they are only kept.
 */
package com.netease.nim.uikit.api;

public class UIKitOptions {
    public boolean buildFriendCache = true;
    public boolean buildTeamCache = true;
    public boolean aitTeamMember = true;
}

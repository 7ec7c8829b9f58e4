/*
 * Stand-in for the NetEase IM SDK's StatusBarNotificationConfig: how the notification of an incoming
 * message looks (the in-process store posts it with these values).
 */
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
    public int notificationSmallIconId;
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
    public String notificationSound;
}

/*
 * Stand-in for the NetEase IM UI kit's TeamNotificationHelper (the kit is not served): the text of a
 * team notification message, naming the accounts by their user info where it is known.
 */
package com.netease.nim.uikit.business.session.helper;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class TeamNotificationHelper {

    public static String getTeamNotificationText(String sessionId, String fromAccount, NotificationAttachment attachment) {
        String from = nameOf(fromAccount);
        StringBuilder targets = new StringBuilder();
        for (String target : attachment.getTargets()) {
            if (targets.length() > 0) {
                targets.append("、");
            }
            targets.append(nameOf(target));
        }
        switch (attachment.getType()) {
            case InviteMember:
                return from + "邀请" + targets + "加入了群聊";
            case KickMember:
                return targets + "已被移出群聊";
            case LeaveTeam:
                return from + "退出了群聊";
            case UpdateTeam:
                return from + "更新了群信息";
            case DismissTeam:
                return "群聊已解散";
            default:
                return "";
        }
    }

    private static String nameOf(String account) {
        NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(account);
        return user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : account;
    }
}

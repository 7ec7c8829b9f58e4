/*
 * Stand-in for the NetEase IM SDK's NotificationAttachment: the payload of a team notification message
 * (which change happened, to which accounts).
 */
package com.netease.nimlib.sdk.msg.attachment;

import java.util.ArrayList;
import java.util.List;

public class NotificationAttachment implements MsgAttachment {

    /** The kinds of team change. */
    public enum Type {
        InviteMember, KickMember, LeaveTeam, UpdateTeam, DismissTeam
    }

    private final Type type;
    private final List<String> targets;

    public NotificationAttachment(Type type, List<String> targets) {
        this.type = type;
        this.targets = targets == null ? new ArrayList<String>() : new ArrayList<>(targets);
    }

    public Type getType() {
        return type;
    }

    public List<String> getTargets() {
        return targets;
    }

    @Override
    public String toJson(boolean send) {
        StringBuilder json = new StringBuilder("{\"type\":\"").append(type).append("\",\"targets\":[");
        for (int i = 0; i < targets.size(); i++) {
            json.append(i == 0 ? "\"" : ",\"").append(targets.get(i).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append("]}").toString();
    }
}

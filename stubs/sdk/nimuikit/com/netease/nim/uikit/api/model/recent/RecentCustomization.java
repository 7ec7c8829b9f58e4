/*
 * Stand-in for the NetEase IM UI kit's RecentCustomization (the kit is not served): the digest text of
 * a conversation in a recent-contacts list; null means the kit's default.
 */
package com.netease.nim.uikit.api.model.recent;

import com.netease.nimlib.sdk.msg.model.RecentContact;

public abstract class RecentCustomization {

    public String getDefaultDigest(RecentContact recent) {
        return null;
    }
}

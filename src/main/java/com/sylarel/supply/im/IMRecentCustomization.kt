/*
 * Turns the last message of a recent-chat entry into the short preview text shown in the
 * conversation list. Standard message types map straight to text or a localized label. Tip and
 * notification messages are resolved through the IM SDK. Types the `when` leaves unmatched fall
 * through to a check on the attachment type.
 */
package com.sylarel.supply.im

import android.content.Context

import com.sylarel.supply.R
import com.netease.nim.uikit.api.custom.GoodsLinkAttachment
import com.netease.nim.uikit.api.model.recent.RecentCustomization
import com.netease.nim.uikit.business.session.helper.TeamNotificationHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact

import java.util.ArrayList

class IMRecentCustomization(var mContext: Context) : RecentCustomization() {

    /**
     * Plain text returns the message body itself, and the media, file and robot types return fixed
     * labels.
     */
    override fun getDefaultDigest(recent: RecentContact): String? {
        when (recent.msgType) {
            MsgTypeEnum.text -> return recent.content
            MsgTypeEnum.image -> return mContext.getString(R.string.message_type_image)
            MsgTypeEnum.video -> return mContext.getString(R.string.message_type_video)
            MsgTypeEnum.audio -> return mContext.getString(R.string.message_type_audio)
            MsgTypeEnum.location -> return mContext.getString(R.string.message_type_location)
            MsgTypeEnum.file -> return mContext.getString(R.string.message_type_file)
            MsgTypeEnum.tip -> {
                val uuids = ArrayList<String>()
                val recentMessageId = recent.recentMessageId
                uuids.add(recentMessageId)
                // This is a blocking local query by the message's uuid, so it runs on the calling
                // thread. If it finds nothing, the generic tip label is shown instead of the tip's
                // text.
                val msgs = NIMClient.getService(MsgService::class.java).queryMessageListByUuidBlock(uuids)
                if (msgs != null && msgs.size > 0) return msgs[0].content
                return mContext.getString(R.string.message_type_tip)
            }
            MsgTypeEnum.notification -> {
                val contactId = recent.contactId
                val fromAccount = recent.fromAccount
                // The cast assumes every notification carries a NotificationAttachment. Any other
                // attachment type throws ClassCastException here.
                return TeamNotificationHelper.getTeamNotificationText(contactId, fromAccount, recent.attachment as NotificationAttachment)
            }
            MsgTypeEnum.robot -> return mContext.getString(R.string.message_type_robot)
            else -> {}
        }

        // Only types unmatched by the `when` reach this line. Of those, a goods-link attachment
        // gets the link label, and every other type gets the custom label.
        if (recent.attachment is GoodsLinkAttachment) return mContext.getString(R.string.message_type_link)
        return mContext.getString(R.string.message_type_custom)
    }
}

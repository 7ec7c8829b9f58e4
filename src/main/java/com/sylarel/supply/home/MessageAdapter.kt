/*
 * Feeds a RecyclerView with one fixed order-message row at position 0, followed by one row per
 * recent IM contact, so adapter position p shows mDatas[p - 1]. Callers load contacts through
 * setRecentContacts or addRecentContacts, give each contact's name and avatar through
 * addUserInfoMap, and set the order message through setOrderMessage. Binding reads all three. For
 * each contact row, getUnTextMsgTips turns the last message into a preview string: text content, a
 * revoke notice, or a label for the attachment type. Clicks and long clicks go to the registered
 * MessageItemListenerImpl.
 */
package com.sylarel.supply.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.widget.CircularImageView
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.MessageResp
import com.netease.nim.uikit.api.custom.GoodsLinkAttachment
import com.netease.nim.uikit.business.session.emoji.MoonUtil
import com.netease.nim.uikit.business.session.helper.TipContent
import com.netease.nim.uikit.business.session.helper.TipMe
import com.netease.nim.uikit.business.session.helper.TipOther
import com.netease.nim.uikit.common.ui.imageview.HeadImageView
import com.netease.nim.uikit.common.util.sys.TimeUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.model.UserInfo
import com.orhanobut.hawk.Hawk

/**
 * View type values returned by getItemViewType. MESSAGE_SYSTEM is used for position 0 only, and
 * MESSAGE_IM for every later position.
 */
const val MESSAGE_SYSTEM = 0
const val MESSAGE_IM = 1

class MessageAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Contacts behind rows 1..n. List index i is shown at adapter position i + 1.
     */
    private val mDatas = mutableListOf<RecentContact>()
    /**
     * Keyed by contactId. A missing entry shows the row with no name and the default avatar.
     */
    private val mUserInfoMap = hashMapOf<String, UserInfo>()
    /**
     * Stays null until setMessageClickImpl is called. While it is null, click callbacks are
     * skipped.
     */
    private var mMessageClickImpl: MessageItemListenerImpl? = null
    /**
     * Order message bound into row 0. When it is null, the row shows empty text and hides its
     * unread badge.
     */
    private var mOrderMessage: MessageResp.MessageBean? = null

    fun clearData() {
        // Resets the order message and the contact list, but keeps mUserInfoMap and the click
        // listener.
        mOrderMessage = null
        mDatas.clear()
        notifyDataSetChanged()
    }

    fun setOrderMessage(orderMessage: MessageResp.MessageBean?) {
        mOrderMessage = orderMessage
        // The bean is decoded here because binding reads messageItemBean.text from it.
        mOrderMessage?.decodeMessageItem()
        notifyItemChanged(1)
    }

    fun setMessageClickImpl(impl: MessageItemListenerImpl) {
        mMessageClickImpl = impl
    }

    fun removeItem(position: Int) {
        if (position >= 0 && position <= itemCount) {
            // Takes an adapter position. Both the lookup and removeAt subtract 1 for the header
            // row, and the contact's cached user info is dropped with it.
            val itemByPosition = getItemByPosition(position)
            mUserInfoMap.remove(itemByPosition.contactId)
            mDatas.removeAt(position - 1)
            notifyDataSetChanged()
        }
    }

    /**
     * Expects an adapter position, not a list index. Position 0 is the order row and has no
     * contact.
     */
    fun getItemByPosition(position: Int): RecentContact {
        return mDatas[position - 1]
    }

    fun setRecentContacts(datas: List<RecentContact>) {
        // New contacts go in front, then later duplicates of a contactId are removed, so the
        // newest entry wins. Example: existing [A, B] with datas [B', C] becomes [B', C, A, B] and
        // then [B', C, A].
        mDatas.addAll(0, datas)
        val contactIds = arrayListOf<String>()
        val iterator = mDatas.iterator()
        while (iterator.hasNext()) {
            val recentContact = iterator.next()
            if (!contactIds.contains(recentContact.contactId)) {
                contactIds.add(recentContact.contactId)
            } else {
                iterator.remove()
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Replaces the whole list with no duplicate check, unlike setRecentContacts.
     */
    fun addRecentContacts(datas: List<RecentContact>) {
        mDatas.clear()
        mDatas.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Overwrites any earlier entry for userId. It does not notify the adapter, so a row already on
     * screen keeps its blank name until it is bound again.
     */
    fun addUserInfoMap(userId: String, userInfo: UserInfo) {
        mUserInfoMap[userId] = userInfo
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // MESSAGE_IM inflates the contact row. Any other view type gets the order-message layout.
        return if (viewType == MESSAGE_IM) {
            IMHolder(mInflater.inflate(R.layout.layout_message_item, parent, false))
        } else {
            SysMessageHolder(mInflater.inflate(R.layout.layout_system_message_item, parent, false))
        }
    }

    override fun getItemCount(): Int {
        // The extra 1 is the order row, so an empty contact list still shows one row.
        return mDatas.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == MESSAGE_IM) {
            // Rows from position 1 on read the contact at position - 1.
            bindIMMessage(holder as IMHolder, mDatas[position - 1], position)
        } else {
            val itemHolder = holder as SysMessageHolder?
            if (mOrderMessage != null) {
                itemHolder?.tv_message?.text = mOrderMessage!!.messageItemBean?.text
                itemHolder?.tv_time?.text = TimeUtil.getTimeShowString(context, mOrderMessage?.createTime!!, true)
                // The row-0 badge count comes from Hawk (default 0), not from the message bean. A
                // count of 0 hides the badge.
                val geTuiMessageCount = Hawk.get<Int>("ge_tui_message_cnt", 0)
                itemHolder?.tv_unread?.text = geTuiMessageCount.toString()
                itemHolder?.tv_unread?.visibility = if (geTuiMessageCount > 0) View.VISIBLE else View.GONE
            } else {
                // Blanks the fields so no earlier content stays in the holder.
                itemHolder?.tv_message?.text = ""
                itemHolder?.tv_time?.text = ""
                itemHolder?.tv_unread?.visibility = View.GONE
            }

            // The listener is set again on each bind.
            itemHolder?.rl_order_msg?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    mMessageClickImpl?.onOrderMessageClick()
                    notifyItemChanged(1)
                }

            })

        }

    }

    private fun bindIMMessage(itemHolder: IMHolder, bean: RecentContact, position: Int) {

        itemHolder.tv_unread.text = bean.unreadCount.toString()
        // The badge always carries the count, but it is hidden unless the count is above 0.
        itemHolder.tv_unread.visibility = if (bean.unreadCount > 0) View.VISIBLE else View.GONE
        itemHolder.tv_time.text = TimeUtil.getTimeShowString(context, bean.time, true)
        val msgContent = getUnTextMsgTips(bean)
        // MoonUtil writes the preview string into tv_message.
        handleTextNotification(msgContent, itemHolder.tv_message)
        // Name and avatar are blank and placeholder until addUserInfoMap supplies this contact.
        val userInfo = mUserInfoMap[bean.contactId]
        if (userInfo == null) {
            itemHolder.tv_name.text = ""
            // Clearing Glide's pending request first stops an earlier load on a recycled holder
            // from replacing the default avatar.
            Glide.with(context).clear(itemHolder.iv_icon)
            itemHolder.iv_icon.setImageResource(R.drawable.nim_avatar_default)
        } else {
            itemHolder.tv_name.text = userInfo.name
            // The avatar is circle-cropped, and the default avatar shows while it loads.
            Glide
                .with(context)
                .load(userInfo.avatar)
                .apply(
                    RequestOptions
                        .circleCropTransform()
                        .placeholder(R.drawable.nim_avatar_default)
                )
                .into(itemHolder.iv_icon)
        }
        itemHolder.rl_content.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Passes the unread count and contactId captured when this row was bound.
                mMessageClickImpl?.onItemClick(bean.unreadCount, bean.contactId)
                notifyItemChanged(position + 1)
            }
        })

        itemHolder.rl_content.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                // Passes the adapter position, the same kind of index that removeItem and
                // getItemByPosition take. Returning true consumes the long press.
                mMessageClickImpl?.onLongClick(position)
                return true
            }
        })
    }

    private fun handleTextNotification(text: String, textView: TextView) {
        MoonUtil.identifyFaceExpressionAndATags(context, textView, text, 0)
    }


    /**
     * 获取消息撤回通知的文字
     */
    private fun getRevokeTipContent(messageId: String): String {
        // Looks up the recalled message by uuid, using a query that returns its result directly on
        // the calling thread during binding. If found, a TipMe or TipOther prefix is chosen by
        // message direction and TipContent is appended. If not found, only TipContent is returned.
        var tip = ""
        val uuids = ArrayList<String>()
        uuids.add(messageId)
        val msgService = NIMClient.getService(MsgService::class.java)
        val list = msgService.queryMessageListByUuidBlock(uuids)
        if (list != null && list.size > 0) {
            val item = list[0]
            val tipTitle: String
            //消息的方向，入、出
            if (item.direct == MsgDirectionEnum.Out) {
                tipTitle = TipMe.getContentByType(1)
            } else {
                tipTitle = TipOther.getContentByType(1)
            }
            tip = tipTitle + TipContent.getContentByType(1)
        } else {
            tip = TipContent.getContentByType(1)
        }
        return tip
    }


    private fun getUnTextMsgTips(recent: RecentContact): String {
        // Text messages return their content, or empty for null or empty content. Tip messages
        // always become a revoke notice. Every other type, and a null type, falls through to the
        // attachment checks.
        if (recent.msgType != null) {
            when (recent.msgType) {
                MsgTypeEnum.text -> {
                    return if (recent.content.isNullOrEmpty()) "" else recent.content
                }
                MsgTypeEnum.tip -> return getRevokeTipContent(recent.recentMessageId)
                else -> {
                }
            }
        }

        // 常规消息类型组装
        val attachment = recent.attachment
        // Attachment types are checked in order and the first match wins. A null or unmatched
        // attachment gives the unknown-type string.
        if (attachment is ImageAttachment) {
            return context.getString(R.string.message_type_image)
        }
        return if (attachment is AudioAttachment) {
            context.getString(R.string.message_type_audio)
        } else if (attachment is VideoAttachment) {
            context.getString(R.string.message_type_video)
        } else if (attachment is FileAttachment) {
            context.getString(R.string.message_type_file)
        } else if (attachment is LocationAttachment) {
            context.getString(R.string.message_type_location)
        } else if (attachment is GoodsLinkAttachment) {
            context.getString(R.string.message_type_link)
        } else {
            context.getString(R.string.message_type_unknown)
        }

    }

    override fun getItemViewType(position: Int): Int {
        // Only the first position is the order row; every other position is a contact.
        if (position == 0) {
            return MESSAGE_SYSTEM
        } else {
            return MESSAGE_IM
        }
    }

    /**
     * Views of the order row, looked up once when the holder is created.
     */
    class SysMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var rl_order_msg: RelativeLayout = itemView.findViewById(R.id.rl_order_msg)
        var iv_icon: CircularImageView = itemView.findViewById(R.id.iv_icon)
        var tv_unread: TextView = itemView.findViewById(R.id.tv_unread)
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var tv_message: TextView = itemView.findViewById(R.id.tv_message)
        var tv_time: TextView = itemView.findViewById(R.id.tv_time)
    }

    /**
     * Views of one contact row. rl_content receives both click listeners.
     */
    class IMHolder(view: View) : RecyclerView.ViewHolder(view) {
        var rl_content: RelativeLayout = itemView.findViewById(R.id.rl_content)
        var iv_icon: HeadImageView = itemView.findViewById(R.id.iv_icon)
        var tv_unread: TextView = itemView.findViewById(R.id.tv_unread)
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var tv_message: TextView = itemView.findViewById(R.id.tv_message)
        var tv_time: TextView = itemView.findViewById(R.id.tv_time)
    }

    /**
     * Implemented by the host screen. onItemClick receives the contact's contactId as sessionId,
     * and onLongClick receives an adapter position.
     */
    interface MessageItemListenerImpl {
        fun onItemClick(unread: Int, sessionId: String)
        fun onLongClick(position: Int)
        fun onOrderMessageClick()
    }
}

/*
 * Stand-in for the NetEase IM UI kit's NimUIKitImpl (the app's fork of the kit, not served): the kit's
 * state (logged-in account, open chat, registered view holders, the app's customisations) and its
 * screens: startP2PSession opens the chat screen P2PMessageActivity, startChattingFromDetail opens it
 * with an unsent goods card, startToGoodsDetail opens the goods page class the app set with
 * setJumpClazz (the goods id as its "beanId" extra).
 */
package com.netease.nim.uikit.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.custom.GoodsLinkAttachment;
import com.netease.nim.uikit.api.custom.GoodsLinkUnSendAttachment;
import com.netease.nim.uikit.api.model.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.recent.RecentCustomization;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.module.MsgForwardFilter;
import com.netease.nim.uikit.business.session.module.MsgRevokeFilter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderGoodsLink;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderTip;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderUnSendGoodsLink;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

public final class NimUIKitImpl {
    private static Context context;
    private static UIKitOptions options;
    private static String account;
    private static String chattingAccount;
    private static Class<?> jumpClazz;
    private static String imei;
    private static Class<? extends MsgViewHolderBase> tipViewHolder = MsgViewHolderTip.class;
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders = new HashMap<>();
    /** Unsent cards to show in a chat when it opens, by account. */
    private static final Map<String, IMMessage> pendingCards = new HashMap<>();
    private static CustomPushContentProvider pushContentProvider;
    private static RecentCustomization recentCustomization;
    private static SessionEventListener sessionListener;
    private static MsgForwardFilter msgForwardFilter;
    private static MsgRevokeFilter msgRevokeFilter;

    private NimUIKitImpl() {
    }

    public static void init(Context context, UIKitOptions options) {
        // This only keeps the context and options and registers two holders; the kit's init also
        // sets up its caches and observers.
        NimUIKitImpl.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        NimUIKitImpl.options = options;
        // The app's own goods-link bubbles.
        registerMsgItemViewHolder(GoodsLinkAttachment.class, MsgViewHolderGoodsLink.class);
        registerMsgItemViewHolder(GoodsLinkUnSendAttachment.class, MsgViewHolderUnSendGoodsLink.class);
    }

    public static Context getContext() {
        return context;
    }

    public static void loginSuccess(String account) {
        NimUIKitImpl.account = account;
    }

    public static void logout() {
        account = null;
        pendingCards.clear();
    }

    public static void setJumpClazz(Class<?> clazz) {
        jumpClazz = clazz;
    }

    public static void setIMEI(String imei) {
        NimUIKitImpl.imei = imei;
    }

    /** Whether a chat screen is in the foreground. */
    public static boolean isChatting() {
        return chattingAccount != null;
    }

    /** The account of the chat in the foreground, or null. */
    public static String getSessionId() {
        return chattingAccount;
    }

    /** Called by the chat screen when it comes to the foreground (its account) and leaves it (null). */
    public static void setChattingAccount(String sessionId) {
        chattingAccount = sessionId;
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, SessionTypeEnum.P2P);
    }

    public static void startP2PSession(Context context, String account) {
        Context from = context != null ? context : NimUIKitImpl.context;
        Intent intent = new Intent(from, P2PMessageActivity.class);
        intent.putExtra(P2PMessageActivity.EXTRA_ACCOUNT, account);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    /** Opens the chat with account, showing message (a goods card not sent yet) below its history. */
    public static void startChattingFromDetail(Context context, String account, IMMessage message) {
        pendingCards.put(account, message);
        startP2PSession(context, account);
    }

    /** The unsent card for this chat, if any. */
    public static IMMessage getPendingCard(String account) {
        return pendingCards.get(account);
    }

    public static void startToGoodsDetail(Context context, String linkUrl) {
        if (jumpClazz == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, jumpClazz);
        intent.putExtra("beanId", linkUrl);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach,
                                                 Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(attach, viewHolder);
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        tipViewHolder = viewHolder;
    }

    /** The view holder class that shows this message in the chat. */
    public static Class<? extends MsgViewHolderBase> getViewHolder(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.tip) {
            return tipViewHolder;
        }
        MsgAttachment attachment = message.getAttachment();
        if (attachment != null) {
            // Only an exact class match counts here; the kit's factory also tries the attachment's
            // superclasses.
            Class<? extends MsgViewHolderBase> holder = viewHolders.get(attachment.getClass());
            if (holder != null) {
                return holder;
            }
        }
        // Every other message falls back to the text holder; the kit has a holder for each
        // built-in type and an unknown-message holder as its fallback.
        return MsgViewHolderText.class;
    }

    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
        pushContentProvider = provider;
    }

    public static CustomPushContentProvider getCustomPushContentProvider() {
        return pushContentProvider;
    }

    public static void setRecentCustomization(RecentCustomization customization) {
        recentCustomization = customization;
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void setMsgForwardFilter(MsgForwardFilter filter) {
        msgForwardFilter = filter;
    }

    public static void setMsgRevokeFilter(MsgRevokeFilter filter) {
        msgRevokeFilter = filter;
    }

    public static MsgRevokeFilter getMsgRevokeFilter() {
        return msgRevokeFilter;
    }
}

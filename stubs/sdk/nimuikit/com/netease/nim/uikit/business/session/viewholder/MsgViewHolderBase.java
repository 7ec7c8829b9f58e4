/*
 * Stand-in for the NetEase IM UI kit's MsgViewHolderBase (the kit is not served): one message row of
 * the chat. The row (built in code) holds the sender's avatar on the sender's side and a content
 * frame, into which the subclass's getContentResId layout is inflated (none when 0; the subclass then
 * adds its views in inflateContentView). Middle items are centred without avatar. A tap on the content
 * calls onItemClick; a tap on an avatar goes to the app's SessionEventListener; a long press on one's
 * own message offers to recall it unless the app's MsgRevokeFilter says not to.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.business.session.module.MsgRevokeFilter;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.store.MessageStore;

import java.util.Collections;

public abstract class MsgViewHolderBase {
    private final BaseMultiItemFetchLoadAdapter adapter;
    protected Context context;
    protected IMMessage message;
    /** The whole row. */
    protected View view;
    /** Where the content layout goes. */
    protected FrameLayout contentContainer;
    private LinearLayout row;
    private HeadImageView avatarLeft;
    private HeadImageView avatarRight;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    /** The content layout, or 0 when inflateContentView builds the content in code. */
    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected void onItemClick() {
    }

    protected boolean isShowHeadImage() {
        return true;
    }

    protected boolean isMiddleItem() {
        return false;
    }

    public MsgAdapter getMsgAdapter() {
        return (MsgAdapter) adapter;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) view.findViewById(id);
    }

    /** Builds the row for parent (called once per holder). */
    public final View create(ViewGroup parent) {
        context = parent.getContext();
        int pad = dp(8);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        avatarLeft = avatar();
        avatarRight = avatar();
        contentContainer = new FrameLayout(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(pad, 0, pad, 0);
        row.addView(avatarLeft);
        row.addView(contentContainer, contentParams);
        row.addView(avatarRight);
        view = row;
        if (getContentResId() != 0) {
            LayoutInflater.from(context).inflate(getContentResId(), contentContainer, true);
        }
        inflateContentView();
        contentContainer.setOnClickListener(v -> onItemClick());
        contentContainer.setOnLongClickListener(v -> offerRevoke());
        return row;
    }

    /** Shows message in the row. */
    public final void bind(IMMessage message) {
        this.message = message;
        boolean middle = isMiddleItem();
        boolean received = message.getDirect() == MsgDirectionEnum.In;
        row.setGravity(middle ? Gravity.CENTER_HORIZONTAL : received ? Gravity.START : Gravity.END);
        boolean head = isShowHeadImage() && !middle;
        showAvatar(avatarLeft, head && received);
        showAvatar(avatarRight, head && !received);
        bindContentView();
    }

    private HeadImageView avatar() {
        HeadImageView avatar = new HeadImageView(context);
        avatar.setLayoutParams(new LinearLayout.LayoutParams(dp(40), dp(40)));
        avatar.setBackgroundColor(0xFFB0BEC5);
        avatar.setOnClickListener(v -> {
            SessionEventListener listener = NimUIKitImpl.getSessionListener();
            if (listener != null) {
                listener.onAvatarClicked(context, message);
            }
        });
        avatar.setOnLongClickListener(v -> {
            SessionEventListener listener = NimUIKitImpl.getSessionListener();
            if (listener != null) {
                listener.onAvatarLongClicked(context, message);
            }
            return listener != null;
        });
        return avatar;
    }

    private void showAvatar(HeadImageView avatar, boolean show) {
        avatar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            return;
        }
        String account = message.getFromAccount();
        UserInfo user = account == null ? null : NIMClient.getService(UserService.class).getUserInfo(account);
        if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
            Glide.with(context).load(user.getAvatar()).into(avatar);
        } else {
            avatar.setImageDrawable(null);
        }
    }

    private boolean offerRevoke() {
        final IMMessage target = message;
        // Only one's own messages that are stored (not an unsent card) and are not tips.
        if (target == null || target.getDirect() != MsgDirectionEnum.Out || target.getMsgType() == MsgTypeEnum.tip
                || MessageStore.get().queryMessageListByUuidBlock(Collections.singletonList(target.getUuid())).isEmpty()) {
            return false;
        }
        MsgRevokeFilter filter = NimUIKitImpl.getMsgRevokeFilter();
        if (filter != null && filter.shouldIgnore(target)) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setItems(new CharSequence[]{context.getString(R.string.nim_revoke)},
                        (dialog, which) -> MessageStore.revoke(target.getUuid()))
                .show();
        return true;
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}

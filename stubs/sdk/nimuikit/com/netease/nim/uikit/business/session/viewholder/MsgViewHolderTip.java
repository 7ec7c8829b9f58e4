/*
 * Stand-in for the NetEase IM UI kit's MsgViewHolderTip (the kit is not served): a tip message (e.g.
 * "对方撤回了一条消息") as small grey text in the middle of the chat, without avatar.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderTip extends MsgViewHolderBase {
    private TextView tip;

    public MsgViewHolderTip(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        // 0 here; the kit's tip holder returns a layout resource.
        return 0;
    }

    @Override
    protected void inflateContentView() {
        tip = new TextView(context);
        tip.setId(R.id.nim_message_text);
        tip.setTextSize(12);
        tip.setTextColor(0xFF999999);
        contentContainer.addView(tip);
    }

    @Override
    protected void bindContentView() {
        tip.setText(message.getContent());
    }

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }
}

/*
 * Stand-in for the NetEase IM UI kit's text view holder (the kit is not served): a text message as a
 * bubble (green for one's own, white for received ones). Other messages without a registered view
 * holder show their kind in brackets, e.g. "[图片]".
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;

public class MsgViewHolderText extends MsgViewHolderBase {
    private TextView text;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        // 0 here, as the view is built in code; the kit's text holder returns its text item
        // layout.
        return 0;
    }

    @Override
    protected void inflateContentView() {
        text = new TextView(context);
        text.setId(R.id.nim_message_text);
        text.setTextSize(15);
        text.setTextColor(0xFF222222);
        int pad = Math.round(10 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        contentContainer.addView(text);
    }

    @Override
    protected void bindContentView() {
        text.setBackgroundColor(message.getDirect() == MsgDirectionEnum.Out ? 0xFFA5E27E : 0xFFFFFFFF);
        switch (message.getMsgType()) {
            case text:
                MoonUtil.identifyFaceExpressionAndATags(context, text, message.getContent(), 0);
                break;
            case image:
                text.setText("[图片]");
                break;
            case audio:
                text.setText("[语音]");
                break;
            case video:
                text.setText("[视频]");
                break;
            case location:
                text.setText("[位置]");
                break;
            case file:
                text.setText("[文件]");
                break;
            case robot:
                text.setText("[机器人消息]");
                break;
            default:
                text.setText("[消息]");
                break;
        }
    }
}

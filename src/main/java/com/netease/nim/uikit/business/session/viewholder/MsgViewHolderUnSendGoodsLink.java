/*
 * Shows a goods link that has not been sent yet as a middle card with no avatar, plus a send
 * button that turns it into a real goods-link message. Each bind reads the
 * GoodsLinkUnSendAttachment for title, price and cover and sets two click listeners. The send
 * listener copies the attachment's four fields into a new GoodsLinkAttachment and wraps it in a
 * custom message for the same session id. It then hands that message to the container's proxy.
 * Tapping the card opens the goods detail page for the attachment's link.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylarel.mallbase.utils.CommonUtil;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.custom.GoodsLinkAttachment;
import com.netease.nim.uikit.api.custom.GoodsLinkUnSendAttachment;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgViewHolderUnSendGoodsLink extends MsgViewHolderBase{
    private TextView message_item_title;
    private TextView message_item_price;
    private ImageView message_item_image;
    private TextView message_send;
    private RelativeLayout message_item_link_container;

    public MsgViewHolderUnSendGoodsLink(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_goods_info_link;
    }

    @Override
    public void inflateContentView() {
        message_item_link_container = findViewById(R.id.message_item_link_container);
        message_item_title = findViewById(R.id.message_item_title);
        message_item_price = findViewById(R.id.message_item_price);
        message_item_image = findViewById(R.id.message_item_image);
        message_send = findViewById(R.id.message_send);

    }

    @Override
    public void bindContentView() {

        message_send.setOnClickListener(view -> {
            //转换成实际发送的消息
            if(getMsgAdapter().getContainer().proxySend){
                // The message field is read at click time, so the attachment comes from whatever
                // message this holder is bound to when the button is pressed.
                GoodsLinkUnSendAttachment attachment = (GoodsLinkUnSendAttachment) message.getAttachment();
                GoodsLinkAttachment newAttachment = new GoodsLinkAttachment();
                newAttachment.setCover(attachment.getCover());
                newAttachment.setFactoryPrice(attachment.getFactoryPrice());
                newAttachment.setLinkUrl(attachment.getLinkUrl());
                newAttachment.setTitle(attachment.getTitle());

                // The new message keeps the original session id but is always built as P2P,
                // whatever the original session type was.
                IMMessage newMessage = MessageBuilder.createCustomMessage(message.getSessionId(),
                                                                          SessionTypeEnum.P2P, newAttachment);

                // Sending goes through the container's proxy rather than from this holder.
                getMsgAdapter().getContainer().proxy.sendMessage(newMessage);
            }
        });

        GoodsLinkUnSendAttachment attachment = (GoodsLinkUnSendAttachment) message.getAttachment();
        message_item_title.setText(attachment.getTitle());
        // The price is divided by 100.0 before formatting, so a stored 1999 shows as the formatted
        // 19.99.
        message_item_price.setText(CommonUtil.getFormatString(attachment.getFactoryPrice()/100.0));


        // Using the application context ties the Glide request to the application's lifetime
        // rather than to an activity's lifetime.
        Glide.with(context.getApplicationContext()).load(attachment.getCover() + CommonUtil.getCompressImageSize(400)).into(message_item_image);

        // This listener captures the attachment read during this bind, so each rebind replaces it
        // with one for the new message.
        message_item_link_container.setOnClickListener(view -> {
            NimUIKitImpl.startToGoodsDetail(context, attachment.getLinkUrl());
        });
    }

    /**
     * Returning false here and true from isMiddleItem lets the base class lay the card out without
     * a head image.
     */
    @Override
    protected boolean isShowHeadImage() {
        return false;
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }
}

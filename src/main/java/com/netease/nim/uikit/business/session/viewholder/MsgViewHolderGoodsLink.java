/*
 * Shows a goods-link chat message as a card with title, price and cover image, and opens the goods
 * detail page when the item is tapped. The base class drives the calls: inflateContentView looks
 * up the card views once in the layout from getContentResId. bindContentView then fills them from
 * the message's attachment and keeps that attachment in mAttachment, which onItemClick later
 * reads.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylarel.mallbase.utils.CommonUtil;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.custom.GoodsLinkAttachment;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.impl.NimUIKitImpl;

public class MsgViewHolderGoodsLink extends MsgViewHolderBase{

    /**
     * Set only by bindContentView, so it is null before the first bind and onItemClick then skips
     * navigation.
     */
    private GoodsLinkAttachment mAttachment;
    private TextView message_item_title;
    private TextView message_item_price;
    private ImageView message_item_image;
    private RelativeLayout message_item_link_container;

    public MsgViewHolderGoodsLink(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_goods_info_link_sended;
    }

    @Override
    public void inflateContentView() {
        message_item_link_container = findViewById(R.id.message_item_link_container);
        message_item_title = findViewById(R.id.message_item_title);
        message_item_price = findViewById(R.id.message_item_price);
        message_item_image = findViewById(R.id.message_item_image);
    }

    @Override
    public void onItemClick() {
        super.onItemClick();

        // Guards a click that arrives before any bind has stored an attachment.
        if(mAttachment != null){
            NimUIKitImpl.startToGoodsDetail(context, mAttachment.getLinkUrl());
        }
    }

    @Override
    public void bindContentView() {
        mAttachment = (GoodsLinkAttachment) message.getAttachment();

        message_item_title.setText(mAttachment.getTitle());
        // The stored price is divided by 100.0 before formatting, so a stored 1999 is formatted
        // from 19.99.
        message_item_price.setText(CommonUtil.getFormatString(mAttachment.getFactoryPrice()/100.0));
        // The string from getCompressImageSize(400) is appended to the cover URL before Glide
        // loads it into the image view.
        Glide.with(context).load(mAttachment.getCover() + CommonUtil.getCompressImageSize(400)).into(message_item_image);
    }
}

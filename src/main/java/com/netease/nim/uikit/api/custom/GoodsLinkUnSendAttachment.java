package com.netease.nim.uikit.api.custom;

/**
 * A goods card offered in a chat opened from a product page, not sent yet (shown by
 * MsgViewHolderUnSendGoodsLink, whose button sends it as a GoodsLinkAttachment).
 */
public class GoodsLinkUnSendAttachment extends GoodsLinkBaseAttachment {

    @Override
    protected int getType() {
        return CustomAttachParser.TYPE_GOODS_LINK_UNSEND;
    }
}

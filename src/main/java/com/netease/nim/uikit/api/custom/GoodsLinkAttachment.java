package com.netease.nim.uikit.api.custom;

/**
 * A goods card that has been sent in a chat (shown by MsgViewHolderGoodsLink).
 */
public class GoodsLinkAttachment extends GoodsLinkBaseAttachment {

    @Override
    protected int getType() {
        return CustomAttachParser.TYPE_GOODS_LINK;
    }
}

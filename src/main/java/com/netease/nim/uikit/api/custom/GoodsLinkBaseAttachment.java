package com.netease.nim.uikit.api.custom;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A goods card in a chat: the goods id (linkUrl), its cover image, its factory price in cents and
 * its title. As JSON: {"type": <CustomAttachParser type>, "data": {"linkUrl", "cover",
 * "factoryPrice", "title"}}.
 */
public abstract class GoodsLinkBaseAttachment implements MsgAttachment {
    private String linkUrl;
    private String cover;
    private long factoryPrice;
    private String title;

    /** The type CustomAttachParser reads back. */
    protected abstract int getType();

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getFactoryPrice() {
        return factoryPrice;
    }

    public void setFactoryPrice(long factoryPrice) {
        this.factoryPrice = factoryPrice;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toJson(boolean send) {
        try {
            JSONObject data = new JSONObject();
            data.put("linkUrl", linkUrl);
            data.put("cover", cover);
            data.put("factoryPrice", factoryPrice);
            data.put("title", title);
            JSONObject json = new JSONObject();
            json.put("type", getType());
            json.put("data", data);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fills the fields from the "data" object of the JSON. */
    void fromData(JSONObject data) {
        linkUrl = data.isNull("linkUrl") ? null : data.optString("linkUrl");
        cover = data.isNull("cover") ? null : data.optString("cover");
        factoryPrice = data.optLong("factoryPrice");
        title = data.isNull("title") ? null : data.optString("title");
    }
}

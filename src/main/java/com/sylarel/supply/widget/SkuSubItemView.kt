/*
 * A standalone view for one SKU attribute chip, built from the same item layout as
 * ProductSkuSubAttributeAdapter. setPfwnVoInfo must be called first: it stores the entry, fixes
 * image mode, sets the image and margin, and draws the selection state. setViewState afterwards
 * only restyles the selection from the stored mode and does not touch the image, the margin or the
 * text. Calling getPfwnVoInfo before setPfwnVoInfo throws, because mBean is lateinit.
 */
package com.sylarel.supply.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.ProductBean

class SkuSubItemView(context: Context) : LinearLayout(context) {

    private lateinit var iv_sku_img: ImageView
    private lateinit var ll_content: LinearLayout
    private lateinit var tv_sku_item: TextView

    private var mContext: Context = context
    /**
     * Stays true until setPfwnVoInfo overwrites it with the caller's hasImage.
     */
    private var mHasImage = true

    private lateinit var mBean: ProductBean.PfwnVo

    /**
     * Pixel paddings for text-only mode, computed from 18 on the left and 6 on the right; they are
     * asymmetric, unlike the adapter's equal 15.
     */
    private var mPaddingLeft = CommonUtil.dip2px(context, 18f)
    private var mPaddingRight = CommonUtil.dip2px(context, 6f)

    init {
        initUI()
    }

    private fun initUI() {
        LayoutInflater.from(mContext)
            .inflate(R.layout.layout_detail_sku_attrubute_item, this)

        iv_sku_img = findViewById(R.id.iv_sku_img)
        ll_content = findViewById(R.id.ll_content)
        tv_sku_item = findViewById(R.id.tv_sku_item)
    }

    fun getPfwnVoInfo(): ProductBean.PfwnVo {
        return mBean
    }

    fun setPfwnVoInfo(pfwn: ProductBean.PfwnVo, hasImage: Boolean, selected: Boolean) {
        mBean = pfwn
        mHasImage = hasImage
        if (mHasImage) {
            // In image mode, an entry without a URL hides its thumbnail and gives the text a start
            // margin computed from 15 in its place.
            if (mBean.imgUrl.isNullOrEmpty()) {
                iv_sku_img.visibility = View.GONE
                // Inside a LinearLayout subclass, LayoutParams means LinearLayout.LayoutParams, so
                // the text's current params must be of that type or the cast throws.
                val params = tv_sku_item.layoutParams as LayoutParams
                params.marginStart = CommonUtil.dip2px(context, 15f)
                tv_sku_item.layoutParams = params
            } else {
                iv_sku_img.visibility = View.VISIBLE
                val params = tv_sku_item.layoutParams as LayoutParams
                // The margin is reset because the same view may first have been given an entry
                // without an image.
                params.marginStart = 0
                tv_sku_item.layoutParams  = params
            }
            // Runs in both branches; img_default is shown until the load completes, and the
            // corners are rounded by a radius computed from 2.
            Glide.with(mContext)
                .load(mBean.imgUrl)
                .apply(
                    RequestOptions.bitmapTransform(RoundedCorners(CommonUtil.dip2px(context, 2f)))
                        .placeholder(R.drawable.img_default)
                )
                .into(iv_sku_img)
            tv_sku_item.setPadding(0, 0, 0, 0)
            if (selected) {
                ll_content.setBackgroundResource(R.drawable.bg_detail_sku_with_img_attr_select)
                tv_sku_item.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_red))
            } else {
                ll_content.setBackgroundResource(R.drawable.bg_detail_sku_with_img_attr_un_select)
                tv_sku_item.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_333))
            }
        } else {
            // Unlike the adapter, text-only mode here puts the selection background on ll_content
            // rather than on the text.
            tv_sku_item.setPadding(mPaddingLeft, 0, mPaddingRight, 0)
            iv_sku_img.visibility = View.GONE
            if (selected) {
                ll_content.setBackgroundResource(R.drawable.bg_detail_sku_attr_select)
                tv_sku_item.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_red))

            } else {
                ll_content.setBackgroundResource(R.drawable.bg_detail_sku_attr_un_select)
                tv_sku_item.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_333))
            }
        }
        tv_sku_item.text = mBean.property


    }

    /**
     * Uses mHasImage from the last setPfwnVoInfo call; for example, a chip set with hasImage false
     * then given setViewState(true) gets bg_detail_sku_attr_select on ll_content and red text.
     */
    fun setViewState(selected: Boolean) {
        if (mHasImage) {
            tv_sku_item.setPadding(0, 0, 0, 0)
            if (selected) {
                ll_content.setBackgroundResource(R.drawable.bg_detail_sku_with_img_attr_select)
                tv_sku_item.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_red))
            } else {
                ll_content.setBackgroundResource(R.drawable.bg_detail_sku_with_img_attr_un_select)
                tv_sku_item.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_333))
            }
        } else {
            tv_sku_item.setPadding(mPaddingLeft, 0, mPaddingRight, 0)
            if (selected) {
                ll_content.setBackgroundResource(R.drawable.bg_detail_sku_attr_select)
                tv_sku_item.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_red))

            } else {
                ll_content.setBackgroundResource(R.drawable.bg_detail_sku_attr_un_select)
                tv_sku_item.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_333))
            }
        }
    }
}

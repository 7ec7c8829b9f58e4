/*
 * Lists shop products in a grid, binding each ProductBean's cover, name, price and monthly sales
 * into a card whose click opens ProductDetailActivity with that bean. setRecommendList decodes
 * each incoming bean, optionally clears the current rows, appends the new ones and sends range
 * notifications instead of a full refresh. Covers load through Glide with 6dp rounded corners and
 * the memory cache enabled.
 */
package com.sylarel.supply.shop

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.product.ProductDetailActivity
import com.sylarel.supply.widget.GlideRoundTransform

class ShopProductAdapter(var mContext: Context)
    : RecyclerView.Adapter<ShopProductAdapter.SHopProductHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Rows in display order; the position in onBindViewHolder indexes straight into this list.
     */
    private var mDatas = ArrayList<ProductBean>()
    private var mImgWidth = 0

    fun setRecommendList(list: List<ProductBean>, clear: Boolean) {
        // Read before clearing, so the removal notice covers every old row.
        val lastCount = mDatas.size
        for (bean in list) {
            // decodeJsonString runs on each bean before it joins the list, so it has already run
            // when any bind reads that bean.
            bean.decodeJsonString()
        }
        if (clear) {
            mDatas.clear()
            notifyItemRangeRemoved(1, lastCount)
        }
        mDatas.addAll(list)
        notifyItemRangeInserted(if (clear) 1 else lastCount + 1, list.size)
    }

    fun setImageWidth(width: Int) {
        mImgWidth = width
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SHopProductHolder {
        val view =
            mInflater.inflate(R.layout.layout_shop_goods_item_grid, parent, false)
        return SHopProductHolder(view)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(itemHolder: SHopProductHolder, position: Int) {
        // The 6dp corner radius is converted to pixels for the current screen density.
        val options = RequestOptions.bitmapTransform(
            GlideRoundTransform(CommonUtil.dip2px(mContext, 6f))
        )
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(false)
            .priority(Priority.NORMAL)
            .placeholder(R.drawable.img_default)
        val bean = mDatas[position]
        Glide.with(mContext).load(bean.productCover)
            .apply(options).dontAnimate().into(itemHolder.iv_cover)
        itemHolder.tv_title.text = bean.name
        // retailPrice is in hundredths and must not be null, or the !! throws; for example, 1999
        // becomes 19.99 before formatting.
        itemHolder.tv_price.text =
            CommonUtil.getFormatString(bean.retailPrice!! / 100f)
        // A null sales count is shown as 0.
        itemHolder.tv_num.text =
            mContext.getString(R.string.product_sell_month, bean.sellCounts ?: 0L)
        itemHolder.ll_content.setOnClickListener {
            mContext.startActivity(Intent(mContext, ProductDetailActivity::class.java).apply {
                // The bean itself goes into the extra, so ProductBean must be a type that putExtra
                // accepts, such as Parcelable or Serializable.
                putExtra("data", bean)
            })
        }
    }

    override fun getItemId(position: Int): Long {
        // Ids follow the position, so an id names a slot in the list, not a particular product.
        return position.toLong()
    }

    class SHopProductHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iv_cover: ImageView = itemView.findViewById(R.id.iv_cover)
        var tv_title: TextView = itemView.findViewById(R.id.tv_title)
        var tv_praise: TextView = itemView.findViewById(R.id.tv_praise)
        var tv_price: TextView = itemView.findViewById(R.id.tv_price)
        var tv_num: TextView = itemView.findViewById(R.id.tv_num)
        var ll_content: LinearLayout = itemView.findViewById(R.id.ll_content)
    }

}

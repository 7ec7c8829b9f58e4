/*
 * Displays product beans as cards in a grid. Callers set a square cover size once, then feed pages
 * through setDistribution, which decodes each bean's JSON and appends the beans to one growing
 * list. clearData can empty that list first. Binding reads the list by position, sizes the cover,
 * formats the price, loads the cover with Glide and shows the monthly sales count.
 */
package com.sylarel.supply.product

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.ProductBean

class DistributionAdapter(var context: Context) : RecyclerView.Adapter<DistributionAdapter.DHolder>() {

    private var mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mData = ArrayList<ProductBean>()
    /**
     * Side length in pixels for every cover. It stays 0 until setImageWidth is called.
     */
    private var mImageWidth = 0

    class DHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iv_cover: ImageView = view.findViewById(R.id.iv_cover)
        var tv_title: TextView = view.findViewById(R.id.tv_title)
        var tv_price: TextView = view.findViewById(R.id.tv_price)
        var tv_num: TextView = view.findViewById(R.id.tv_num)
        var ll_content: LinearLayout = view.findViewById(R.id.ll_content)
    }

    fun setImageWidth(width: Int) {
        mImageWidth = width
    }

    /**
     * Does not notify the adapter. The setDistribution call that follows it refreshes the whole
     * list.
     */
    fun clearData() {
        mData.clear()
    }

    fun setDistribution(datas: List<ProductBean>) {
        for (bean in datas) {
            // Each bean is decoded in place before it joins the list, so binding sees the decoded
            // fields.
            bean.decodeJsonString()
        }
        mData.addAll(datas)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DHolder {
        val view = mInflater.inflate(R.layout.layout_distribution_item_grid, parent, false)
        return DHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: DHolder, position: Int) {
        holder.iv_cover.layoutParams.width = mImageWidth
        holder.iv_cover.layoutParams.height = mImageWidth
        val bean = mData[position]
        holder.tv_title.text = bean.name
        // The price is divided by 100, so a retailPrice of 1999 is formatted as 19.99. The `!!`
        // requires retailPrice to be non-null here.
        holder.tv_price.text = CommonUtil.getFormatString(bean.retailPrice!! / 100.0f)
        Glide.with(context).load(bean.productCover)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(CommonUtil.dip2px(context, 4.0f)))
                        .placeholder(R.drawable.img_default))
                .into(holder.iv_cover)
        // A missing sales count is shown as 0.
        holder.tv_num.text = context.getString(R.string.product_sell_month, bean.sellCounts ?: 0L)
    }
}

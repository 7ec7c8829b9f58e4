/*
 * Shows recommended products as square covers with rounded corners, plus name, price and sales
 * count. Tapping a row opens ProductDetailActivity for that product. addRecommendList decodes each
 * bean and appends it to mDatas, then refreshes the whole list. onBindViewHolder reads from mDatas
 * by position. The cover size is worked out once, in init.
 */
package com.sylarel.supply.product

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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.ProductBean

class ProductDetailRecommendAdapter(var mContext: Context) :
    RecyclerView.Adapter<ProductDetailRecommendAdapter.PDRHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(this.mContext)
    private val mImageWidth: Int
    /**
     * Only grows: addRecommendList appends, and nothing here removes or replaces items.
     */
    private val mDatas: MutableList<ProductBean> = ArrayList<ProductBean>()

    /**
     * Example: a 1080 px window with 50dp equal to 150 px gives (1080 - 150) / 3 = 310 px. The
     * size is never recomputed, so it does not follow later width changes.
     */
    init {
        // three covers per row, 50dp of spacing in total
        this.mImageWidth = ((CommonUtil.getWindowWidth(mContext) - CommonUtil.dip2px(mContext, 50F)) / 3.0).toInt()
    }

    fun addRecommendList(list: List<ProductBean>) {
        for (bean in list) {
            // Decodes each bean in place before it is appended, so the stored objects are the
            // decoded ones.
            bean.decodeJsonString()
        }

        mDatas.addAll(list)
        // A full refresh, so every visible row is rebound, not just the new range.
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PDRHolder {
        val view = this.mInflater.inflate(R.layout.layout_product_detail_recommend_item, parent, false)
        return PDRHolder(view)
    }

    override fun getItemCount(): Int {
        return this.mDatas.size
    }

    override fun onBindViewHolder(holder: PDRHolder, position: Int) {
        // Set on every bind so each recycled view keeps the square cover size.
        holder.iv_cover.getLayoutParams().width = mImageWidth
        holder.iv_cover.getLayoutParams().height = mImageWidth

        val bean = mDatas[position]
        val requestOptions: RequestOptions =
            RequestOptions.bitmapTransform(RoundedCorners(CommonUtil.dip2px(mContext, 4F)))
                .placeholder(R.drawable.img_default)

        Glide.with(mContext).load(bean.productCover).apply(requestOptions).into(holder.iv_cover)
        holder.tv_title.setText(bean.name)
        // retailPrice must not be null here. It is divided by 100, so 1999 becomes 19.99 before
        // formatting.
        holder.tv_price.setText(CommonUtil.getFormatString((bean.retailPrice!! / 100F)))
        holder.tv_hot.setText(bean.sellCounts?.toString() ?: "0")
            // The listener is replaced on every bind and captures the bean of this position.
            holder.ll_content.setOnClickListener {
                mContext.startActivity( Intent(mContext, ProductDetailActivity::class.java).apply {
                    // Passing the bean as an extra requires ProductBean to be Parcelable or
                    // Serializable.
                    putExtra("data" , bean)
                })
            }
    }

    class PDRHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ll_content: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_content)
        var iv_cover: ImageView = itemView.findViewById<ImageView>(R.id.iv_cover)
        var tv_title: TextView = itemView.findViewById<TextView>(R.id.tv_title)
        var tv_price: TextView = itemView.findViewById<TextView>(R.id.tv_price)
        var tv_hot: TextView = itemView.findViewById<TextView>(R.id.tv_hot)
    }
}

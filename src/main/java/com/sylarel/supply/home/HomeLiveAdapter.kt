/*
 * Shows up to three live products in a strip, each cell a third of the window width after 50 dp of
 * margin. setLivingProducts replaces the whole list and refreshes the adapter. Binding fills in
 * the name, a price equal to retailPrice divided by 100, and a cover that Glide loads with rounded
 * corners. A tap opens ProductDetailActivity with the bean, after filling in missing ids on it.
 */
package com.sylarel.supply.home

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
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.product.ProductDetailActivity
import com.sylarel.supply.widget.GlideRoundTransform

class HomeLiveAdapter(context: Context) : RecyclerView.Adapter<HomeLiveAdapter.LPHolder>() {
    public var context: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(this.context)
    private var mImageWidth: Int = 0

    private val mDatas: ArrayList<ProductBean>

    init {
        mDatas = ArrayList<ProductBean>()
        // Computed once at construction; for example, with a 1080 px window and 150 px returned
        // for 50 dp, (1080 - 150) / 3.0 = 310 px per cell.
        mImageWidth = ((CommonUtil.getWindowWidth(this.context) - CommonUtil.dip2px(this.context, 50f)) / 3.0).toInt()
    }

    /**
     * Copies the elements into mDatas, so later changes to the caller's list do not show here
     * until this is called again.
     */
    fun setLivingProducts(list: List<ProductBean>) {
        mDatas.clear()
        mDatas.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LPHolder {
        val view = mInflater.inflate(R.layout.layout_home_live_product_item, parent, false)
        return LPHolder(view)
    }

    // Shows at most three products
    override fun getItemCount(): Int {
        // Products past the third stay in mDatas but are never bound.
        return if (mDatas.size < 3) mDatas.size else 3
    }

    override fun onBindViewHolder(holder: LPHolder, position: Int) {
        holder.ll_content.layoutParams.width = mImageWidth
        holder.iv_cover.layoutParams.width = mImageWidth
        holder.iv_cover.layoutParams.height = mImageWidth

        val bean = mDatas[position]
        // The !! makes a null name or retailPrice throw a NullPointerException while the row is
        // being bound.
        holder.tv_name.text = bean.name!!
        // For example, a retailPrice of 1990 becomes 19.9f before getFormatString formats it.
        holder.tv_price.text = CommonUtil.getFormatString(bean.retailPrice!!.toFloat() / 100)
        // Memory caching is skipped while the disk cache keeps everything, so rebinding reads
        // covers from disk rather than memory; corners are rounded by 6 dp.
        val options = RequestOptions.bitmapTransform(GlideRoundTransform(CommonUtil.dip2px(context, 6f)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .placeholder(R.drawable.img_default)
        Glide.with(context)
                .load(bean.productCover)
                .apply(options)
                .into(holder.iv_cover)

        holder.itemView.setOnClickListener {
            context.startActivity(Intent(context, ProductDetailActivity::class.java).apply {
                // The bean in mDatas is modified in place, so baseCompanyId takes companyId and id
                // takes vpId and they stay set after the tap.
                if (bean.baseCompanyId == null) {
                    bean.baseCompanyId = bean.companyId
                }

                if (bean.id == null) {
                    bean.id = bean.vpId
                }
                putExtra("data",bean)
            })
        }

    }

    class LPHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ll_content: LinearLayout = view.findViewById(R.id.ll_content)
        var iv_cover: ImageView = view.findViewById(R.id.iv_cover)
        var tv_name: TextView = view.findViewById(R.id.tv_name)
        var tv_price: TextView = view.findViewById(R.id.tv_price)
    }
}

package com.sylarel.supply.shop

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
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

/**
 * Shop home tab: row 0 is the factory-picture grid (hidden when the shop has none), then one
 * recommended product per grid cell.
 */
class ShopHomeAdapter(private val mContext: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)
    private val mFactoryPics = ArrayList<String>()
    private val mProducts = ArrayList<ProductBean>()

    // Three square pictures per row inside 15dp side margins and 5dp gaps
    private val mImageWidth = ((CommonUtil.getWindowWidth(mContext) - CommonUtil.dip2px(mContext, 40f)) / 3.0).toInt()

    /**
     * True when no product has been added; the factory-picture row does not count.
     */
    val isEmpty: Boolean
        get() = mProducts.isEmpty()

    fun clearData() {
        mFactoryPics.clear()
        mProducts.clear()
        notifyDataSetChanged()
    }

    fun setFactoryPics(pics: List<String>) {
        mFactoryPics.clear()
        mFactoryPics.addAll(pics)
        notifyItemChanged(0)
    }

    fun addProducts(list: List<ProductBean>) {
        for (bean in list) {
            bean.decodeJsonString()
        }
        val start = mProducts.size + 1
        mProducts.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_FACTORY else TYPE_PRODUCT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_FACTORY) {
            FactoryHolder(mInflater.inflate(R.layout.layout_shop_home_factory_item, parent, false))
        } else {
            ProductHolder(mInflater.inflate(R.layout.layout_shop_goods_item_grid, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return mProducts.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FactoryHolder) {
            bindFactory(holder)
        } else if (holder is ProductHolder) {
            bindProduct(holder, mProducts[position - 1])
        }
    }

    private fun bindFactory(holder: FactoryHolder) {
        if (mFactoryPics.isEmpty()) {
            holder.ll_factory.visibility = View.GONE
            return
        }
        holder.ll_factory.visibility = View.VISIBLE
        // A new inner adapter each time, since ShopImageAdapter only appends
        val adapter = ShopImageAdapter(mContext)
        adapter.setImageWidth(mImageWidth)
        holder.rv_factory.layoutManager = GridLayoutManager(mContext, 3)
        holder.rv_factory.isNestedScrollingEnabled = false
        holder.rv_factory.adapter = adapter
        adapter.setImageUrls(mFactoryPics)
    }

    private fun bindProduct(holder: ProductHolder, bean: ProductBean) {
        val options = RequestOptions.bitmapTransform(GlideRoundTransform(CommonUtil.dip2px(mContext, 6f)))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.NORMAL)
            .placeholder(R.drawable.img_default)
        Glide.with(mContext).load(bean.productCover).apply(options).dontAnimate().into(holder.iv_cover)
        holder.tv_title.text = bean.name
        holder.tv_price.text = CommonUtil.getFormatString((bean.retailPrice ?: 0L) / 100f)
        holder.tv_num.text = mContext.getString(R.string.product_sell_month, bean.sellCounts ?: 0L)
        holder.ll_content.setOnClickListener {
            mContext.startActivity(Intent(mContext, ProductDetailActivity::class.java).apply {
                putExtra("data", bean)
            })
        }
    }

    class FactoryHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ll_factory: LinearLayout = view.findViewById(R.id.ll_factory)
        val rv_factory: RecyclerView = view.findViewById(R.id.rv_factory)
    }

    class ProductHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_cover: ImageView = view.findViewById(R.id.iv_cover)
        val tv_title: TextView = view.findViewById(R.id.tv_title)
        val tv_price: TextView = view.findViewById(R.id.tv_price)
        val tv_num: TextView = view.findViewById(R.id.tv_num)
        val ll_content: LinearLayout = view.findViewById(R.id.ll_content)
    }

    companion object {
        private const val TYPE_FACTORY = 0
        private const val TYPE_PRODUCT = 1
    }
}

/*
 * Shows a scrolling list whose first row is a header, holding a banner carousel and the category
 * name, followed by one row per product. Banners and products are kept in two lists inside the
 * adapter. Products are appended by setProductList and emptied by clearData. onBindViewHolder
 * picks the row kind by position. Header rows go through setBannerView, which sizes the carousel
 * and opens web links on tap. Product rows go through setItemHolder, which fills the texts, loads
 * the cover with Glide and opens the product detail screen on tap.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.GlideImageLoader
import com.sylarel.supply.CommonWebViewActivity
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.BannerResp
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.widget.GlideRoundTransform
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener

/**
 * mContext is used for inflating rows, converting dp to pixels, loading images with Glide and
 * starting activities.
 */
class ProductLivingAdapter(var mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val TYPE_HEADER = 0
    private val TYPE_ITEM = 1

    private var mInflater: LayoutInflater = LayoutInflater.from(mContext)
    private var mBannerList: ArrayList<BannerResp> = ArrayList()
    private var mProducts : ArrayList<ProductBean> = ArrayList()
    /**
     * Shown in the header row each time position 0 is bound.
     */
    private var mCategoryName : String = ""


    fun setCategoryName(categoryName : String) {
        mCategoryName = categoryName
    }

    /**
     * Replaces the whole banner list, and calls decodeJsonString on each banner before storing it.
     */
    fun setBannerList(list : List<BannerResp>) {
        mBannerList.clear()
        if (!mBannerList.isEmpty()) {
            mBannerList.clear()
        }
        list.forEach {
            it.decodeJsonString()
        }
        mBannerList.addAll(list)
        notifyItemChanged(1)
    }

    /**
     * True only when there are no banners and no products.
     */
    val isEmpty: Boolean get() {
        return mBannerList.isEmpty() && mProducts.isEmpty()
    }

    fun clearData() {
        val size = mProducts.size
        mProducts.clear()
        notifyItemRangeRemoved(2, size)
    }

    /**
     * Appends to the existing products without replacing them, and calls decodeJsonString on each
     * bean before storing it.
     */
    fun setProductList(list : List<ProductBean>) {
        val size = mProducts.size
        list.forEach {
            it.decodeJsonString()
        }
        mProducts.addAll(list)
        notifyItemRangeInserted(size + 2, list.size)
    }

    /**
     * Position 0 is always the header, even when there are no products.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_HEADER else TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return(
                if (viewType == TYPE_HEADER) {
                    PLHeaderHolder(mInflater.inflate(R.layout.layout_product_living_header, parent, false))
                } else {
                    PLItemHolder(mInflater.inflate(R.layout.layout_distribution_item_grid, parent, false))
                })
    }

    /**
     * The extra one is the header row, so the count is at least 1.
     */
    override fun getItemCount(): Int {
        return mProducts.size + 1
    }

    /**
     * The height keeps a 350:150 ratio to the width, e.g. a 1080 px window minus 30 dp at density
     * 3 (90 px) gives 990 px wide and 990*150/350 = 424 px high. The cast needs the banner's
     * parent to be a LinearLayout.
     */
    private fun setBannerView(banner_view: Banner) {
        val width = CommonUtil.getWindowWidth(mContext) - CommonUtil.dip2px(mContext, 30f)
        val height = (width * 150.0 / 350.0).toInt()
        val layoutParams = banner_view.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = height

        banner_view.setImageLoader(GlideImageLoader())
        val images = arrayListOf<String>()
        if (mBannerList.isNotEmpty()) {
            banner_view.visibility = View.VISIBLE
            mBannerList.forEach {
                // The images are built in the same order as mBannerList, so a click position
                // indexes straight back into that list.
                images.add(it.picLik.picUrl)
            }
            banner_view.setImages(images)

            banner_view.setOnBannerListener(object : OnBannerListener {
                override fun OnBannerClick(position: Int) {
                    val linkUrl = mBannerList[position].picLik.linkUrl
                    if (!CommonUtil.isEmpty(linkUrl) && (linkUrl.startsWith("http://") || linkUrl.startsWith("https://") || linkUrl.startsWith("www."))) {
                        val intent = Intent(mContext, CommonWebViewActivity::class.java)
                        intent.putExtra("data", linkUrl)
                        mContext.startActivity(intent)
                    }
                }
            })
            if (images.isEmpty()) {
                banner_view.visibility = View.GONE
            } else {
                banner_view.visibility = View.VISIBLE
                // Each slide stays for 3000 ms.
                banner_view.setDelayTime(3000)
                //banner设置方法全部调用完毕时最后调用
                banner_view.start()
            }
        } else {
            banner_view.visibility = View.GONE
        }
    }

    private fun setItemHolder(itemHolder: PLItemHolder, bean: ProductBean) {
        // The !! operators throw if name or retailPrice is null.
        itemHolder.tv_title.text = bean.name!!
        // retailPrice is divided by 100 before formatting, e.g. 1999 becomes 19.99f.
        itemHolder.tv_price.text = CommonUtil.getFormatString(bean.retailPrice!! / 100f)
        // Rounds the corners with a 6 dp radius, caches on disk but not in memory, and shows
        // img_default while loading.
        val options = RequestOptions.bitmapTransform(GlideRoundTransform(CommonUtil.dip2px(mContext, 6f)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .placeholder(R.drawable.img_default)
        // A null sellCounts is shown as 0.
        itemHolder.tv_num.text = mContext.getString(R.string.product_sell_month, bean.sellCounts ?: 0L)
        Glide.with(mContext).load(bean.productCover).apply(options).into(itemHolder.iv_cover)

        itemHolder.itemView.setOnClickListener {
            mContext.startActivity(Intent(mContext, ProductDetailActivity::class.java).apply {
                // Before launching, fills a missing baseCompanyId from companyId and a missing id
                // from vpId on the bean itself, then passes it as the "data" extra.
                if (bean.baseCompanyId == null) {
                    bean.baseCompanyId = bean.companyId
                }
                if (bean.id == null) {
                    bean.id = bean.vpId
                }
                putExtra("data", bean)
            })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_HEADER) {
            val headerHolder = holder as PLHeaderHolder
            val banner_view = headerHolder.banner_view
            setBannerView(banner_view)
            headerHolder.tv_category.text = mCategoryName
        } else {
            val itemHolder = holder as PLItemHolder
            // Subtracts one to skip the header row.
            val bean = mProducts[position - 1]
            setItemHolder(itemHolder, bean)
        }
    }

    /**
     * Looks up the header's views once, when the holder is created.
     */
    class PLHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        var banner_view : Banner = view.findViewById(R.id.banner_view)
        var tv_category : TextView = view.findViewById(R.id.tv_category)
    }

    class PLItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iv_cover : ImageView = view.findViewById(R.id.iv_cover)
        var tv_title : TextView = view.findViewById(R.id.tv_title)
        var tv_price : TextView = view.findViewById(R.id.tv_price)
        var tv_num : TextView = view.findViewById(R.id.tv_num)
    }
}

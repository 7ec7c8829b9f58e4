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
import com.sylarel.mallbase.utils.GlideImageLoader
import com.sylarel.supply.CommonWebViewActivity
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.BannerResp
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.product.ProductDetailActivity
import com.sylarel.supply.widget.GlideRoundTransform
import com.youth.banner.Banner

class HomeSubAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var context: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(this.context)
    private val mImageWidth: Int
    private val mDatas: ArrayList<ProductBean>
    private var mBanners: ArrayList<BannerResp> = ArrayList()

    init {
        mDatas = ArrayList<ProductBean>()
        // Used for both width and height of a cover; for example, with a 1080 px window and 120 px
        // for 40 dp, (1080 - 120) / 2.0 = 480 px.
        mImageWidth = ((CommonUtil.getWindowWidth(this.context) - CommonUtil.dip2px(this.context, 40f)) / 2.0).toInt()
    }

    /**
     * Clears products only; banners stay until setBannerList replaces them.
     */
    fun clearData() {
        mDatas.clear()
    }

    fun isEmpty(): Boolean {
        return mDatas.isEmpty()
    }

    /**
     * Unlike isEmpty, which checks products only, this is true only when both products and banners
     * are empty.
     */
    fun isEmptyData(): Boolean {
        return mDatas.isEmpty() && mBanners.isEmpty()
    }

    /**
     * Replaces the current banners, whereas setRecommendList appends.
     */
    fun setBannerList(banners: List<BannerResp>) {
        if (!mBanners.isEmpty()) {
            mBanners.clear()
        }
        banners.forEach { it.decodeJsonString() }
        mBanners.addAll(banners)
    }

    /**
     * Appends to the existing products, so a refresh needs clearData first or items repeat.
     */
    fun setRecommendList(datas: List<ProductBean>) {
        datas.forEach { it.decodeJsonString() }
        mDatas.addAll(datas)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        if (viewType == TYPE_VIEW_BANNER) {
            val view = mInflater.inflate(R.layout.layout_home_sub_banner, parent, false)
            holder = SubHeaderHolder(view)
        } else {
            val view = mInflater.inflate(R.layout.layout_distribution_item_grid, parent, false)
            holder = SubProductHolder(view)
        }
        return holder
    }

    // One extra item for the banner header at position 0
    override fun getItemCount(): Int {
        return mDatas.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_VIEW_BANNER -> {
                val banner_view = (holder as SubHeaderHolder).banner_view
                setBannerView(banner_view)
            }
            TYPE_VIEW_RECOMMEND -> {
                holder as SubProductHolder
                holder.iv_cover.layoutParams.width = mImageWidth
                holder.iv_cover.layoutParams.height = mImageWidth
                // Subtracts 1 to skip the banner row, so position 1 maps to mDatas[0].
                val bean = mDatas[position - 1]
                holder.tv_title.text = bean.name
                holder.tv_price.text = CommonUtil.getFormatString(bean.retailPrice!!.toFloat() / 100)
                val options = RequestOptions.bitmapTransform(GlideRoundTransform(CommonUtil.dip2px(context, 6f)))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.img_default)
                Glide.with(context)
                        .load(bean.productCover)
                        .apply(options)
                        .into(holder.iv_cover)
                // A null sellCounts is shown as 0.
                holder.tv_num.text = context.getString(R.string.product_sell_month,bean.sellCounts?:0)

                holder.itemView.setOnClickListener {
                    context.startActivity(Intent(context, ProductDetailActivity::class.java).apply {
                        putExtra("data", bean)
                    })
                }

            }
        }

    }

    /**
     * Runs on every bind of row 0, resetting the size, images, click listener and autoplay each
     * time.
     */
    private fun setBannerView(banner_view: Banner) {
        // Keeps a 140:345 height-to-width ratio on the width left after 30 dp; for example, 990 px
        // gives 990 * 140 / 345 ≈ 401 px.
        val bannerHeight = ((CommonUtil.getWindowWidth(context) - CommonUtil.dip2px(context, 30f)) * 140.0 / 345).toInt()
        // The cast needs the banner's parent in layout_home_sub_banner to be a LinearLayout, or it
        // throws ClassCastException.
        val bannerParams = banner_view.layoutParams as LinearLayout.LayoutParams
        bannerParams.height = bannerHeight
        banner_view.setImageLoader(GlideImageLoader())
        var images: MutableList<String> = ArrayList<String>()
        if (!mBanners.isEmpty()) {
            banner_view.visibility = View.VISIBLE
            for (value in mBanners) {
                images.add(value.picLik.picUrl)
            }
            banner_view.setImages(images)
            // The click position indexes mBanners, because the images were added in the same
            // order.
            banner_view.setOnBannerListener { position ->
                val linkUrl = mBanners[position]!!.picLik.linkUrl
                if (!CommonUtil.isEmpty(linkUrl)) {
                    // Only web links are opened
                    if (linkUrl!!.startsWith("http://") || linkUrl!!.startsWith("https://") || linkUrl!!.startsWith("www.")) {
                        val intent = Intent(context, CommonWebViewActivity::class.java)
                        intent.putExtra("data", linkUrl)
                        context.startActivity(intent)
                    }
                }
            }
            if (!images.isEmpty()) {
                banner_view.visibility = View.VISIBLE
                // The delay is in milliseconds, so each slide stays for three seconds.
                banner_view.setDelayTime(3000)
                banner_view.start()
            } else {
                banner_view.visibility = View.GONE
            }
        } else {
            banner_view.visibility = View.GONE
        }
    }

    /**
     * Only position 0 is the banner, which matches the extra item counted in getItemCount.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_VIEW_BANNER
        } else TYPE_VIEW_RECOMMEND
    }

    class SubHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        var banner_view: Banner

        init {
            banner_view = view.findViewById(R.id.banner_view)
        }
    }

    class SubProductHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iv_cover: ImageView = view.findViewById(R.id.iv_cover)
        var tv_title: TextView = view.findViewById(R.id.tv_title)
        var tv_price: TextView = view.findViewById(R.id.tv_price)
        var tv_num: TextView = view.findViewById(R.id.tv_num)
    }
}

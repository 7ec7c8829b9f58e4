/*
 * Drives the home screen list: four fixed rows at positions 0 to 3 (banner with category icons,
 * spike, live, street stall), followed by one row per recommended product. The setters load
 * banners, the live banner, live products, recommended products and tab categories without
 * notifying, so the host must refresh the adapter afterward. Each bind of a fixed row rebuilds its
 * nested list or banner from the stored data. Taps either start an activity directly or report to
 * IndicatorClickImpl. The spike and street-stall rows are bound to zero height.
 */
package com.sylarel.supply.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.GlideImageLoader
import com.sylarel.supply.CommonWebViewActivity
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.BannerResp
import com.sylarel.supply.http.bean.CategoryResp
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.product.LivingProductActivity
import com.sylarel.supply.product.ProductDetailActivity
import com.sylarel.supply.widget.GlideRoundTransform
import com.sylarel.supply.widget.HomeCategoryIconDecoration
import com.sylarel.supply.widget.SpacesLivingDecoration
import com.youth.banner.Banner

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

/**
 * View types returned by getItemViewType; the first four also equal the positions of the fixed
 * rows.
 */
const val TYPE_VIEW_BANNER = 0

const val TYPE_VIEW_SPIKE = 1

const val TYPE_VIEW_LIVE = 2

const val TYPE_VIEW_STREET_STALL = 3

const val TYPE_VIEW_RECOMMEND = 4

class HomeAdapter(private var mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Side of a recommended product's square cover: the window width less dip2px of 40, halved, so
     * two covers fit across.
     */
    private val mImgWidth: Int = (CommonUtil.getWindowWidth(mContext) - CommonUtil.dip2px(
        mContext,
        40f
    )) / 2
    /**
     * Side of a category icon: the window width less dip2px of 90, divided by 5, so five icons fit
     * in the visible width.
     */
    private val mCategoryIconWidth: Int = (CommonUtil.getWindowWidth(mContext) - CommonUtil.dip2px(
        mContext,
        90f
    )) / 5
    private var mBanners = ArrayList<BannerResp>()
    private var mDatas = ArrayList<ProductBean>()
    private var mTabItem = ArrayList<CategoryResp.CategoryBean>()
    /**
     * Receives category taps from the icon row and the indicator; while it is null, taps are
     * ignored.
     */
    private var mImpl: IndicatorClickImpl? = null
    /**
     * Horizontal offset passed to the indicator's line under each tab title.
     */
    private var xOffSet: Float = CommonUtil.dip2px(mContext, 5f).toFloat()
    private var mLivingProducts = ArrayList<ProductBean>()

    private var mLivingBanner: BannerResp? = null

    fun setIndicatorClickImpl(impl: IndicatorClickImpl) {
        this.mImpl = impl
    }


    /**
     * Stores the banner shown at the top of the live row and calls decodeJsonString on it before
     * any bind reads it.
     */
    fun setLivingBanner(livingBanner: BannerResp) {
        this.mLivingBanner = livingBanner
        mLivingBanner?.decodeJsonString()
    }

    fun setLivingProducts(list: List<ProductBean>) {
        mLivingProducts.clear()
        list.forEach {
            it.decodeJsonString()
        }
        mLivingProducts.addAll(list)
    }

    /**
     * Replaces the banner list, calling decodeJsonString on each banner first. The new list is
     * read only at the next bind of row 0.
     */
    fun setBannerList(banners: List<BannerResp>) {
        if (mBanners.isNotEmpty())
            mBanners.clear()
        banners.forEach {
            it.decodeJsonString()
        }
        mBanners.addAll(banners)
    }

    /**
     * Replaces the recommended products, which fill positions 4 onward. Like the other setters, it
     * does not notify.
     */
    fun setRecommendList(datas: List<ProductBean>) {
        if (mDatas.isNotEmpty())
            mDatas.clear()
        datas.forEach {
            it.decodeJsonString()
        }
        mDatas.addAll(datas)
    }

    /**
     * Tab categories feed both the icon row, which skips the first entry, and the indicator
     * titles.
     */
    fun setTabItems(categorys: List<CategoryResp.CategoryBean>) {
        mTabItem.clear()
        mTabItem.addAll(categorys)
    }

    /**
     * Position alone picks the type: 0 to 3 map to the fixed rows, and anything from 4 on is a
     * recommended product.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> TYPE_VIEW_BANNER
            1 -> TYPE_VIEW_SPIKE
            2 -> TYPE_VIEW_LIVE
            3 -> TYPE_VIEW_STREET_STALL
            else -> TYPE_VIEW_RECOMMEND
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_VIEW_BANNER -> {
                val view = mInflater.inflate(R.layout.layout_home_banner_item, parent, false)
                HBHolder(view)
            }
            TYPE_VIEW_SPIKE -> {
                val view = mInflater.inflate(R.layout.layout_home_spike_item, parent, false)
                SPHolder(view)
            }
            TYPE_VIEW_LIVE -> {
                val view = mInflater.inflate(R.layout.layout_home_live_item, parent, false)
                HLHolder(view)
            }
            // The street-stall row reuses the live row's layout, bound through HSSHolder instead.
            TYPE_VIEW_STREET_STALL -> {
                val view = mInflater.inflate(R.layout.layout_home_live_item, parent, false)
                HSSHolder(view)
            }
            else -> {
                val view: View =
                    mInflater.inflate(R.layout.layout_distribution_item_grid, parent, false)
                HRHolder(view)
            }
        }
    }


    override fun getItemCount(): Int {
        // The four fixed rows are always counted, so with no recommended products the list still
        // has 4 rows.
        return mDatas.size + 4
    }

    /**
     * Builds the horizontal category icon row from mTabItem on every bind of row 0, with a new
     * HomeCategoryAdapter each time.
     */
    private fun setIconList(rv: RecyclerView) {
        val categoryAdapter = HomeCategoryAdapter(mContext)
        categoryAdapter.setImageWidth(mCategoryIconWidth)
        rv.layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = categoryAdapter
        categoryAdapter.setHCImpl(object : HomeCategoryAdapter.HCImpl {
            override fun itemClick(position: Int) {
                // The icon adapter hides the first category, so icon position 0 is category 1;
                // adding 1 turns the icon position into the index in mTabItem.
                mImpl?.currentClick(position + 1)
            }
        })
        categoryAdapter.setCategorys(mTabItem)
        // Clears the decoration left from a previous bind so the 7.5 dip spacing is not added
        // twice on a recycled holder.
        if (rv.itemDecorationCount == 1) {
            rv.removeItemDecorationAt(0)
        }
        rv.addItemDecoration(
            HomeCategoryIconDecoration(
                CommonUtil.dip2px(
                    mContext,
                    7.5f
                )
            )
        )
    }

    private fun setBannerView(banner_view: Banner) {
        val imgWidth = CommonUtil.getWindowWidth(mContext) - CommonUtil.dip2px(mContext, 30f)
        // A width of 990 gives 990 * 140 / 345 = 401.7, which the next line truncates to 401.
        val imgHeight = imgWidth * 140.0 / 345  //banner的宽高比例
        (banner_view.layoutParams as LinearLayout.LayoutParams).height = imgHeight.toInt()
        banner_view.setImageLoader(GlideImageLoader())
        val bannerLists = mutableListOf<String?>()
        if (mBanners.isNotEmpty()) {
            banner_view.visibility = View.VISIBLE
            for (i in mBanners.indices) {
                // Only the picture URLs go to the banner; the click listener maps a tapped index
                // back to mBanners to find its link.
                bannerLists.add(mBanners[i].picLik.picUrl)
            }
            banner_view.setImages(bannerLists)
            banner_view.setOnBannerListener { i ->
                val url = mBanners[i].picLik.linkUrl
                if (!CommonUtil.isEmpty(url) && (url.startsWith("http://")
                            || url.startsWith("https://") || url.startsWith("www."))
                ) {
                    val intent = Intent(mContext, CommonWebViewActivity::class.java)
                    intent.putExtra("data", url)
                    mContext.startActivity(intent)
                }
            }
            if (bannerLists.isEmpty()) {
                banner_view.visibility = View.GONE
            } else {
                banner_view.visibility = View.VISIBLE
                //设置轮播时间
                banner_view.setDelayTime(3000)
                //banner设置方法全部调用完毕时最后调用
                banner_view.start()
            }
        } else {
            banner_view.visibility = View.GONE
        }
        banner_view.visibility = View.VISIBLE
    }

    /**
     * The position here is already offset past the four fixed rows, so 0 is the first recommended
     * product.
     */
    private fun setRecommendData(holder: HRHolder, position: Int) {
        holder.iv_cover.layoutParams.width = mImgWidth
        holder.iv_cover.layoutParams.height = mImgWidth
        if (position >= 0) {
            val data = mDatas[position]
            // name and retailPrice must be non-null; a null in either throws here.
            holder.tv_title.text = data.name!!
            // retailPrice is divided by 100 before formatting, so 1999 is passed as 19.99.
            holder.tv_price.text = CommonUtil.getFormatString(data.retailPrice!! / 100f)
            // A missing sell count is shown as 0.
            val num = data.sellCounts ?: 0L
            holder.tv_num.text = mContext.getString(R.string.product_sell_month, num)
            val options = RequestOptions.bitmapTransform(
                GlideRoundTransform(
                    CommonUtil.dip2px(
                        mContext,
                        6f
                    )
                )
            )
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true).placeholder(R.drawable.img_default)
            Glide.with(mContext).load(data.productCover).apply(options)
                .into(holder.iv_cover)
            // The whole tapped product bean goes into the Intent under data.
            holder.itemView.setOnClickListener {
                mContext.startActivity(
                    Intent(mContext, ProductDetailActivity::class.java).putExtra(
                        "data",
                        data
                    )
                )
            }
        }
    }


    /**
     * Builds tab titles from mTabItem. Unlike the icon row, it includes the first category, and a
     * title tap reports its own index unchanged.
     */
    private fun setIndicatorView(indicator: MagicIndicator) {
        val commonNavigator = CommonNavigator(mContext)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return mTabItem.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val finalTitleView = ClipPagerTitleView(context)
                finalTitleView.text = mTabItem[index].name
                finalTitleView.textSize = CommonUtil.dip2px(mContext, 14f).toFloat()
                finalTitleView.clipColor = Color.WHITE
                finalTitleView.textColor = Color.WHITE
                finalTitleView.setOnClickListener {
                    mImpl?.currentClick(index)
                }
                return finalTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(context)
                linePagerIndicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                linePagerIndicator.xOffset = xOffSet
                linePagerIndicator.setColors(Color.WHITE)
                return linePagerIndicator
            }
        }

        indicator.navigator = commonNavigator
        indicator.setItemClickable(true)
    }

    @SuppressLint("ResourceType")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the type from getItemViewType, so each cast below matches the holder that
        // onCreateViewHolder made for that type.
        when (getItemViewType(position)) {
            TYPE_VIEW_BANNER -> {
                val hbHolder = holder as HBHolder
                // Nested scrolling is off so the inner icon row does not take part in the outer
                // list's nested scrolling.
                hbHolder.rv_icon.isNestedScrollingEnabled = false
                hbHolder.rv_icon.isFocusableInTouchMode = false
                hbHolder.rv_icon.requestFocus()
                setIconList(hbHolder.rv_icon)
                setBannerView(hbHolder.banner_view)
            }
            TYPE_VIEW_LIVE -> {
                val hlHolder = holder as HLHolder
                hlHolder.rv_hot.isNestedScrollingEnabled = false
                hlHolder.rv_hot.isFocusableInTouchMode = false
                hlHolder.rv_hot.requestFocus()
                // Tapping the live banner opens LivingProductActivity.
                hlHolder.iv_top_view.setOnClickListener {
                    mContext.startActivity(
                        Intent(
                            mContext,
                            LivingProductActivity::class.java
                        )
                    )
                }
                val imgWidth = CommonUtil.getWindowWidth(mContext) - CommonUtil.dip2px(mContext, 30f)
                val imgHeight = imgWidth * 140.0 / 345  //banner的宽高比例
                (hlHolder.iv_top_view.layoutParams as LinearLayout.LayoutParams).height =
                    imgHeight.toInt()
                // A null live banner or picture loads null, which leaves img_banner_default shown.
                Glide.with(mContext).load(mLivingBanner?.picLik?.picUrl).apply(
                    RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true).placeholder(R.drawable.img_banner_default)
                ).into(hlHolder.iv_top_view)
                hlHolder.rv_hot.layoutManager =
                    LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                // A new HomeLiveAdapter is made on each bind and given the stored live products.
                val homeLiveAdapter = HomeLiveAdapter(mContext)
                hlHolder.rv_hot.adapter = homeLiveAdapter
                homeLiveAdapter.setLivingProducts(mLivingProducts)
                // Removes the decoration from a previous bind so the spacing does not stack on a
                // recycled holder.
                if (hlHolder.rv_hot.itemDecorationCount == 1) {
                    hlHolder.rv_hot.removeItemDecorationAt(0)
                }
                hlHolder.rv_hot.addItemDecoration(SpacesLivingDecoration())
                hlHolder.iv_recommend.setImageResource(R.drawable.ic_home_recommond)
            }
            TYPE_VIEW_STREET_STALL -> {
                val hsHolder = holder as HSSHolder
                hsHolder.iv_top_view.setImageResource(R.color.text_color_red)
                hsHolder.rv_hot.isNestedScrollingEnabled = false
                hsHolder.rv_hot.isFocusableInTouchMode = false
                hsHolder.rv_hot.requestFocus()
                // Height 0 hides the street-stall row while it still takes position 3.
                hsHolder.itemView.layoutParams.height = 0
            }
            TYPE_VIEW_RECOMMEND -> {
                val hrHolder = holder as HRHolder
                // Subtracting 4 turns the list position into an index into mDatas; position 4
                // reads mDatas[0].
                setRecommendData(hrHolder, position - 4)
            }
            TYPE_VIEW_SPIKE -> {
                val spHolder = holder as SPHolder
                spHolder.tv_more.setOnClickListener {
                }
                spHolder.rv_spike.isNestedScrollingEnabled = false
                spHolder.rv_spike.isFocusableInTouchMode = false
                spHolder.rv_spike.requestFocus()
                // Height 0 hides the spike row while it still takes position 1.
                spHolder.itemView.layoutParams.height = 0
            }
        }
    }

    class HRHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iv_cover = view.findViewById<ImageView>(R.id.iv_cover)
        var tv_title = view.findViewById<TextView>(R.id.tv_title)
        var tv_price = view.findViewById<TextView>(R.id.tv_price)
        var tv_num = view.findViewById<TextView>(R.id.tv_num)

    }

    class HBHolder(view: View) : RecyclerView.ViewHolder(view) {
        var indicator = view.findViewById<MagicIndicator>(R.id.indicator)
        var banner_view = view.findViewById<Banner>(R.id.banner_view)
        var tv_home_category = view.findViewById<TextView>(R.id.tv_home_category)
        var rv_icon = view.findViewById<RecyclerView>(R.id.rv_icon)
    }

    class SPHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_time_left = view.findViewById<TextView>(R.id.tv_time_left)
        var tv_more = view.findViewById<TextView>(R.id.tv_more)
        var rv_spike = view.findViewById<RecyclerView>(R.id.rv_spike)
    }

    class HLHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iv_top_view = view.findViewById<ImageView>(R.id.iv_top_view)
        var rv_hot = view.findViewById<RecyclerView>(R.id.rv_hot)
        var iv_recommend = view.findViewById<ImageView>(R.id.iv_recommend)
    }

    class HSSHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iv_top_view = view.findViewById<ImageView>(R.id.iv_top_view)
        var rv_hot = view.findViewById<RecyclerView>(R.id.rv_hot)
        var iv_recommend = view.findViewById<ImageView>(R.id.iv_recommend)
    }


    /**
     * Implemented by the host; currentClick receives an index into the tab categories.
     */
    interface IndicatorClickImpl {
        fun currentClick(position: Int)
        fun goCategory()
    }
}

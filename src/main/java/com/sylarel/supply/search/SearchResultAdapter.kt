/*
 * Shows product search results in either a list or a grid layout, with a single mode flag shared
 * by view creation, view-type reporting and binding. Callers feed pages of ProductBean through
 * addDatas, or empty the list with clearData. They switch layout with setType and must supply
 * cover sizes through setImageWidth before rows are bound. Binding sizes a square cover and fills
 * in the title, price and monthly sales. It loads the cover through Glide with mode-specific
 * rounding and opens the product detail screen on tap.
 */
package com.sylarel.supply.search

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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.product.ProductDetailActivity
import com.sylarel.supply.widget.GlideRoundTransform

class SearchResultAdapter(context: Context) : RecyclerView.Adapter<SearchResultAdapter.SRHolder>() {
    /**
     * Used for inflating, for Glide requests and for starting the detail activity, so it must be
     * able to start activities.
     */
    private var mContext: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)
    private val mDatas = ArrayList<ProductBean>()
    // 0 = list layout, 1 = grid layout
    private var mViewType = 0
    /**
     * Cover side in pixels for grid rows. It stays 0 until setImageWidth is called.
     */
    private var mImgWidth = 0
    /**
     * Cover side in pixels for list rows. It stays 0 until setImageWidth is called.
     */
    private var mImgWidthList = 0

    fun setImageWidth(width: Int, widthList: Int) {
        mImgWidth = width
        mImgWidthList = widthList
    }

    /**
     * Each incoming bean has decodeJsonString called before it is stored, so bound rows see
     * decoded fields. The row count is captured before any clearing and is used for the change
     * notifications.
     */
    fun addDatas(datas: MutableList<ProductBean>, clear: Boolean) {
        val size = mDatas.size
        for (bean in datas) {
            bean.decodeJsonString()
        }
        if (clear) {
            mDatas.clear()
            notifyItemRangeRemoved(1, size)
        }
        mDatas.addAll(datas)
        val i = size + 1
        notifyItemRangeInserted(i, datas.size)
        if (size > 0) {
            notifyItemChanged(i)
        }
    }

    /**
     * Only notifies when rows existed, so clearing an empty list sends no event.
     */
    fun clearData() {
        val size = mDatas.size
        mDatas.clear()
        if (size > 0) {
            notifyItemRangeRemoved(0, size)
        }
    }

    /**
     * getItemViewType follows mViewType, so the rows rebound by the change notice get holders
     * inflated for the new layout.
     */
    fun setType(isListType: Boolean) {
        mViewType = if (isListType) {
            0
        } else {
            1
        }
        notifyItemRangeChanged(0, mDatas.size)
    }

    /**
     * The layout is chosen from mViewType rather than the viewType argument; the two match because
     * getItemViewType returns mViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SRHolder {
        val holder: SRHolder
        if (mViewType == 0) {
            val view = mInflater.inflate(R.layout.layout_goods_item_list, null)
            holder = SRHolder(view)
        } else {
            val view = mInflater.inflate(R.layout.layout_goods_item_grid, null)
            holder = SRHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: SRHolder, position: Int) {
        val bean: ProductBean = mDatas[position]
        // The cover is forced square. For example, after setImageWidth(300, 200) grid covers are
        // 300x300 and list covers are 200x200.
        if (mViewType == 1) {
            holder.iv_cover.layoutParams.height = mImgWidth
            holder.iv_cover.layoutParams.width = mImgWidth
        } else {
            holder.iv_cover.layoutParams.height = mImgWidthList
            holder.iv_cover.layoutParams.width = mImgWidthList
        }
        // A new listener is set on every bind, capturing that row's bean, so a recycled view opens
        // the product it currently shows.
        holder.ll_content.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mContext.startActivity(Intent(mContext, ProductDetailActivity::class.java).apply {
                    putExtra("data", bean)
                })
            }
        })
        holder.tv_title.text = bean.name
        // retailPrice must be non-null. It is divided by 100 before formatting, so 1299 becomes
        // 12.99.
        holder.tv_price.text = CommonUtil.getFormatString(bean.retailPrice!!.toDouble() / 100)
        // A null sellCounts is shown as 0.
        holder.tv_num.text = mContext.getString(R.string.product_sell_month, bean.sellCounts
                ?: 0L)
        // With no pictures the cover is cleared to the default image, so a recycled row does not
        // keep the image from its last bind.
        if (bean.goodsPics.isNotEmpty()) {
            val options: RequestOptions
            // Grid rows round corners by 6dp with GlideRoundTransform. List rows use Glide's
            // RoundedCorners with 4dp.
            if (mViewType == 1) {
                options = RequestOptions.bitmapTransform(GlideRoundTransform(CommonUtil.dip2px(mContext, 6.0f)))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .centerCrop()
                        .placeholder(R.drawable.img_default)
                        .priority(Priority.NORMAL)
            } else {
                options = RequestOptions.bitmapTransform(RoundedCorners(CommonUtil.dip2px(mContext, 4.0f)))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .centerCrop()
                        .placeholder(R.drawable.img_default)
                        .priority(Priority.NORMAL)
            }
            // dontAnimate makes the image appear without a fade when a recycled row rebinds.
            Glide.with(mContext).load(bean.productCover)
                    .apply(options)
                    .dontAnimate()
                    .into(holder.iv_cover)
        } else {
            Glide.with(mContext).clear(holder.iv_cover)
            holder.iv_cover.setImageResource(R.drawable.img_default)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return mViewType
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * The id is the row position itself, so it follows the row's position rather than the product.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The child views are looked up once per inflated view. Both layouts must contain every id
     * listed here.
     */
    class SRHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_cover: ImageView = itemView.findViewById(R.id.iv_cover)
        var tv_title: TextView = itemView.findViewById(R.id.tv_title)
        var iv_factory_type: ImageView = itemView.findViewById(R.id.iv_factory_type)
        var iv_one_type: ImageView = itemView.findViewById(R.id.iv_one_type)
        var tv_praise: TextView = itemView.findViewById(R.id.tv_praise)
        var tv_price: TextView = itemView.findViewById(R.id.tv_price)
        var tv_num: TextView = itemView.findViewById(R.id.tv_num)
        var ll_content: LinearLayout = itemView.findViewById(R.id.ll_content)
    }
}

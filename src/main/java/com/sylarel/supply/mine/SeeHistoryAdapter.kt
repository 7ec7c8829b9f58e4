/*
 * Lists visited products grouped by visit date. addItems flattens the responses into one list in
 * which a date String header comes before each run of entries that share that date. A position
 * holding a String is a sticky header (view type 0, SHSHolder), and any other position holds a
 * VisitResp shown as a product row (type 1, SHAHolder). The activity calls clearDatas before
 * addItems for page 1. Taps on a product row go to the SHSClickImpl given to setSHSClickImpl.
 */
package com.sylarel.supply.mine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.VisitResp
import com.sylarel.supply.widget.StickHeaderDecoration

/**
 * 浏览记录Adapter
 */
class SeeHistoryAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickHeaderDecoration.StickHeaderInterface {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holds date Strings and VisitResp objects mixed together. Headers count as positions, so an
     * item's position differs from its index in the server list.
     */
    private val mItems = arrayListOf<Any>()
    private var mImpl: SHSClickImpl? = null

    /**
     * Each response's visitDate is compared with the last stored entry, so a date that continues
     * from the previous page gets no second header. Example: dates D1, D1, D2 become [D1, r1, r2,
     * D2, r3], and a next page starting with D2 appends r4 without a header.
     */
    fun addItems(items: List<VisitResp>) {
        for (resp: VisitResp in items) {
            resp.decodeJsonString()
            when {
                mItems.isEmpty() -> {
                    mItems.add(resp.visitDate)
                    mItems.add(resp)
                }
                mItems[mItems.lastIndex] is String -> {
                    mItems.add(resp)
                }
                (mItems[mItems.lastIndex] as VisitResp).visitDate == resp.visitDate -> {
                    mItems.add(resp)
                }
                else -> {
                    mItems.add(resp.visitDate)
                    mItems.add(resp)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Does not notify the view. The activity follows it with addItems, whose notifyDataSetChanged
     * redraws the list.
     */
    fun clearDatas() {
        mItems.clear()
    }

    fun setSHSClickImpl(impl: SHSClickImpl) {
        mImpl = impl
    }

    /**
     * Type 0 is a date header and type 1 is a product row, and onCreateViewHolder relies on this
     * mapping.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isStick(position)) {
            0
        } else
            1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == 0) { // 时间标题
            val view = mInflater.inflate(R.layout.layout_see_history_stick_item, parent, false)
            holder = SHSHolder(view)
        } else {
            val view = mInflater.inflate(R.layout.layout_goods_item_list, parent, false)
            holder = SHAHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isStick(position)) {
            val h = holder as SHSHolder
            val date = mItems[position] as String
            h.tv_date_time.text = CommonUtil.getVisitDate(date)
        } else {
            val h = holder as SHAHolder
            val bean = mItems[position] as VisitResp

            h.tv_title.text = bean.name

            Glide.with(context)
                    .load(bean.productCover)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(CommonUtil.dip2px(context, 4f)))
                            .placeholder(R.drawable.img_default))
                    .centerCrop()
                    .into(h.iv_cover)

            // retailPrice is in hundredths: 1999 becomes 19.99 before CommonUtil.getFormatString
            // formats it.
            h.tv_price.text = CommonUtil.getFormatString(bean.retailPrice!! / 100f)
            h.tv_num.text = context.getString(R.string.product_sell_month, bean.sellCounts ?: 0L)
            // iv_had_down is hidden only when status is exactly 1. A null status or any other
            // value shows it.
            h.iv_had_down.visibility = if (null != bean.status && bean.status == 1) View.GONE else View.VISIBLE

            h.itemView.setOnClickListener {
                // vpId is passed as a String, and the activity sends it to the detail screen as
                // the beanId extra.
                mImpl?.goDetail(bean.vpId.toString())
            }
        }
    }

    /**
     * This is the StickHeaderInterface member: a position is a header exactly when its item is a
     * date String.
     */
    override fun isStick(position: Int): Boolean {
        return mItems[position] is String
    }

    /**
     * Ids are positions, so an item's id changes whenever a header shifts it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * 浏览日期内容
     */
    class SHSHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ll_content: RelativeLayout = view.findViewById(R.id.ll_content)
        var tv_date_time = view.findViewById<TextView>(R.id.tv_date_time)
    }

    /**
     * 商品内容
     */
    class SHAHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iv_cover: ImageView = itemView.findViewById(R.id.iv_cover)
        var iv_had_down: ImageView = itemView.findViewById(R.id.iv_had_down)
        var tv_title: TextView = itemView.findViewById(R.id.tv_title)
        var tv_price: TextView = itemView.findViewById(R.id.tv_price)
        var tv_num: TextView = itemView.findViewById(R.id.tv_num)
        var ll_content: LinearLayout = itemView.findViewById(R.id.ll_content)
    }

    interface SHSClickImpl {
        fun goDetail(vpId: String)
    }
}

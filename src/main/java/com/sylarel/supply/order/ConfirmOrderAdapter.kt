/*
 * Displays an order confirmation list that mixes shop headers (OrderHeaderBean), product rows
 * (CartResp) and per-shop footers (OrderEndBean) with totals and a remark box. Each row's type is
 * chosen by the class of its item, then the matching holder is inflated and filled. Remarks typed
 * into footer boxes go through one shared TextWatcher into a SparseArray keyed by the footer's
 * positionM. The focus listener must set mFocusPos before the watcher can record anything, and
 * callers read the collected remarks through feedSparseArray.
 */
package com.sylarel.supply.order

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.CartResp
import com.sylarel.supply.http.bean.ProductBean
import com.sylarel.supply.order.bean.OrderEndBean
import com.sylarel.supply.order.bean.OrderHeaderBean

/**
 * Returned by getItemViewType and switched on in both onCreateViewHolder and onBindViewHolder, so
 * all three must agree on these values.
 */
const val VIEW_TYPE_SHOP = 0
const val VIEW_TYPE_PRODUCT = 1
const val VIEW_TYPE_END = 2

class ConfirmOrderAdapter(var mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)
    private val mDatas = arrayListOf<Any>()
    /**
     * Keyed by OrderEndBean.positionM rather than adapter position, so a remark stays with its
     * footer when holders are recycled.
     */
    private var mEditTextString = SparseArray<String>()
    /**
     * Stays -1 until a footer box gains focus, and the watcher ignores edits while it is -1.
     */
    private var mFocusPos = -1

    // Stores the typed remark under the positionM of the end item that currently has focus
    private val mTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            if (mFocusPos != -1) {
                mEditTextString.put(mFocusPos, s.toString())
            }
        }
    }

    /**
     * Replaces the whole list; remarks in mEditTextString are kept, so earlier keys stay in the
     * array.
     */
    fun addDatas(datas: List<Any>) {
        mDatas.clear()
        mDatas.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Hands out the live array itself, so a caller reading it later sees every remark stored
     * since.
     */
    val feedSparseArray: SparseArray<String> get() {
        return mEditTextString
    }

    /**
     * Header and footer are tested by class; every other item falls through to the product type
     * and is bound as a CartResp.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            mDatas[position] is OrderHeaderBean -> VIEW_TYPE_SHOP
            mDatas[position] is OrderEndBean -> VIEW_TYPE_END
            else -> VIEW_TYPE_PRODUCT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_SHOP -> {
                val view = mInflater.inflate(R.layout.layout_order_header, parent, false)
                COSHolder(view)
            }
            VIEW_TYPE_PRODUCT -> {
                val view = mInflater.inflate(R.layout.layout_order_product_item, parent, false)
                COPHolder(view)
            }
            else -> {
                val view = mInflater.inflate(R.layout.layout_order_confirm_end_item, parent, false)
                COEHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_SHOP -> {
                val data = mDatas[position] as OrderHeaderBean
                holder as COSHolder
                // The status label is hidden here; only the shop name is shown.
                holder.tv_order_status.visibility = View.GONE
                holder.tv_shop_name.text = data.companyName
            }
            VIEW_TYPE_PRODUCT -> {
                holder as COPHolder
                val data = mDatas[position] as CartResp
                holder.tv_name.text = data.title
                holder.tv_num.text = "x ${data.quantity}"
                // Price is held in hundredths, so 1999 is passed on as 19.99; the !! throws if
                // price is null.
                holder.tv_price.text = CommonUtil.getFormatString(data.price!! / 100.0)
                val buf = StringBuilder()
                // Each spec entry adds its child's property if present, otherwise its parent's,
                // followed by a space, e.g. "Red 128G ".
                data.fpvonames.forEach { item ->
                    if (item.child != null) {
                        buf.append(item.child!!.property).append(" ")
                    } else if (item.parent != null) {
                        buf.append(item.parent!!.property).append(" ")
                    }
                }
                // Stays empty when mallPics is null, so Glide gets no image address and the
                // placeholder is set for that request.
                var imgUrl = ""
                if (data.mallPics != null) {
                    imgUrl = data.mallPics!!
                    // Adds the suffix from getCompressImageSize(400) only when the address does
                    // not already hold an image-processing query, so it is never appended twice.
                    if (!data.mallPics!!.contains("?x-oss-process=image")) {
                        imgUrl += CommonUtil.getCompressImageSize(400)
                    }
                }

                holder.tv_detail.text = buf.toString()
                Glide.with(mContext)
                        .load(imgUrl)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(CommonUtil.dip2px(mContext, 4f)))
                                .placeholder(R.drawable.img_default))
                        .into(holder.iv_cover)
            }
            VIEW_TYPE_END -> {
                holder as COEHolder
                val data = mDatas[position] as OrderEndBean
                holder.tv_total_detail.text =
                        mContext.getString(R.string.order_min_total, data.totalCnt)
                holder.tv_total.text =
                        mContext.getString(R.string.price_unit_with_price,
                                CommonUtil.getFormatString(data.totalPay / 100f))
                // The box shows this supplier's stored remark; the watcher is taken off while it is
                // filled, so a recycled box never writes it under another key, and is added once.
                holder.et_feed.removeTextChangedListener(mTextWatcher)
                holder.et_feed.setText(mEditTextString[data.positionM])
                holder.et_feed.addTextChangedListener(mTextWatcher)
                // Replaced on every bind, so focus records the positionM of the item now bound;
                // the shared watcher then stores typed text under that key.
                holder.et_feed.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        mFocusPos = data.positionM
                    }
                }
            }
        }
    }

    /**
     * Holders look up their views once at creation so binding does not search the layout again.
     */
    class COSHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_shop_name = view.findViewById<TextView>(R.id.tv_shop_name)
        val tv_order_status = view.findViewById<TextView>(R.id.tv_order_status)
    }

    class COPHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_cover = view.findViewById<ImageView>(R.id.iv_cover)
        var tv_price = view.findViewById<TextView>(R.id.tv_price)
        var tv_num = view.findViewById<TextView>(R.id.tv_num)
        var tv_name = view.findViewById<TextView>(R.id.tv_name)
        var tv_detail = view.findViewById<TextView>(R.id.tv_detail)
    }

    class COEHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_wuliu_detail = view.findViewById<TextView>(R.id.tv_wuliu_detail)
        val et_feed = view.findViewById<EditText>(R.id.et_feed)
        val tv_total_detail = view.findViewById<TextView>(R.id.tv_total_detail)
        val tv_total = view.findViewById<TextView>(R.id.tv_total)
    }
}

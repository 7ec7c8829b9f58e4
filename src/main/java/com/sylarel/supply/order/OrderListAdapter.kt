/*
 * Renders a flat, mixed list in which each order appears as an OrderHeaderBean, its
 * OrderResp.OrderItem products and an OrderEndBean, and picks each row's layout from the runtime
 * class of its element. The caller decides the order of elements through addDatas, and clearData
 * empties the list. Footer buttons report taps to the OrderClickImpl set with setOrderClickImpl,
 * passing the order number. setOrderStatus changes the status on a header and footer that share an
 * order number, then rebinds every row so the label and the buttons change together.
 */
package com.sylarel.supply.order

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.OrderResp
import com.sylarel.supply.order.bean.OrderEndBean
import com.sylarel.supply.order.bean.OrderHeaderBean

/**
 * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
 * onBindViewHolder, so the three values must stay distinct.
 */
const val TYPE_ORDER_HEADER = 0
const val TYPE_ORDER_PRODUCT = 1
const val TYPE_ORDER_FOOTER = 2

class OrderListAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mInflater: LayoutInflater
    /**
     * Any element that is neither a header nor an end bean is treated as a product and cast to
     * OrderResp.OrderItem when bound, so an element of any other type fails that cast.
     */
    private val mDatas: ArrayList<Any>
    /**
     * Stays null until setOrderClickImpl is called; the `?.` calls in the click listeners then
     * drop any tap.
     */
    private var mImpl: OrderClickImpl? = null


    init {
        this.mInflater = LayoutInflater.from(context)
        this.mDatas = ArrayList()
    }

    /**
     * Appends to the rows already held rather than replacing them, then refreshes the whole list.
     */
    fun addDatas(datas: List<Any>) {
        mDatas.addAll(datas)
        notifyDataSetChanged()
    }

    fun clearData() {
        mDatas.clear()
        notifyDataSetChanged()
    }

    fun setOrderClickImpl(impl: OrderClickImpl) {
        this.mImpl = impl
    }

    /**
     * Updates every header and footer whose orderNo matches, so duplicates all change. If nothing
     * matches, no element changes but the list is still fully refreshed.
     */
    fun setOrderStatus(orderNo: String, status: Int) {
        mDatas.forEach {
            if (it is OrderHeaderBean) {
                if (it.orderNo == orderNo) it.status = status
            }
            if (it is OrderEndBean) {
                if (it.orderNo == orderNo) it.status = status
            }
        }
        notifyDataSetChanged()
    }


    /**
     * A header is checked first, then a footer; everything else counts as a product row.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            mDatas[position] is OrderHeaderBean -> TYPE_ORDER_HEADER
            mDatas[position] is OrderEndBean -> TYPE_ORDER_FOOTER
            else -> TYPE_ORDER_PRODUCT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each branch of the `when` below assigns the holder, so the lateinit value is always set
        // before it is returned.
        lateinit var holder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_ORDER_HEADER -> {
                val view = mInflater.inflate(R.layout.layout_order_header, parent, false)
                holder = OHHolder(view)
            }
            TYPE_ORDER_FOOTER -> {
                val view = mInflater.inflate(R.layout.layout_order_end, parent, false)
                holder = OEHolder(view)
            }
            else -> {
                val view = mInflater.inflate(R.layout.layout_order_product_item, parent, false)
                holder = OPHolder(view)
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Maps numeric status codes to string resources. Codes 9 and 10 share one label, and any
     * unlisted code, such as 2 or 3, falls to the unknown label.
     */
    private fun getOrderStatus(status: Int): String {
        return when (status) {
            1 -> {
                context.getString(R.string.order_status_0)
            }
            4 -> {
                context.getString(R.string.order_status_1)
            }
            5 -> {
                context.getString(R.string.order_status_2)
            }
            6 -> {
                context.getString(R.string.order_status_4)
            }
            7 -> {
                context.getString(R.string.order_status_5)
            }
            10, 9 -> {
                context.getString(R.string.order_status_6)
            }
            else -> {
                context.getString(R.string.order_status_unknow)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The row type is worked out again from the position, so the holder cast and the data cast
        // below agree with the holder made in onCreateViewHolder.
        when (getItemViewType(position)) {
            TYPE_ORDER_HEADER -> {
                val ohHolder = holder as OHHolder
                val bean = mDatas[position] as OrderHeaderBean
                ohHolder.tv_shop_name.text = bean.companyName
                ohHolder.tv_order_status.text = getOrderStatus(bean.status)
            }
            TYPE_ORDER_PRODUCT -> {
                val opHolder = holder as OPHolder
                val item = mDatas[position] as OrderResp.OrderItem

                opHolder.tv_name.text = item.title
                opHolder.tv_num.text = "x " + item.sellQuantity
                // sellPrice is stored in hundredths: 1999 / 100.0 gives 19.99 before formatting.
                // The `!!` throws if the price is null.
                opHolder.tv_price.text = CommonUtil.getFormatString(item.sellPrice!! / 100.0)

                // For each name pair, the child property is used in preference to the parent's,
                // with a space after each one. A pair with neither is skipped, so "Red L " has a
                // trailing space.
                val sb = StringBuilder()
                for (names in item.fpvonames) {
                    if (null != names.child) {
                        sb.append(names.child!!.property).append(" ")
                    } else if (names.parent != null) {
                        sb.append(names.parent!!.property).append(" ")
                    }
                }
                opHolder.tv_detail.text = sb.toString()
                // If there are no pictures, an empty string is passed to Glide.
                var pics = ""
                if (item.mallPics != null) {
                    pics = item.mallPics!!
                    // request a compressed image unless the URL already carries OSS processing
                    if (!pics.contains("?x-oss-process=image")) {
                        pics += CommonUtil.getCompressImageSize(400)
                    }
                }
                // The corner radius is 4dp, converted to pixels for this device.
                Glide.with(context).load(pics)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(CommonUtil.dip2px(context, 4f)))
                                .placeholder(R.drawable.img_default))
                        .into(opHolder.iv_cover)
            }
            TYPE_ORDER_FOOTER -> {
                val oeHolder = holder as OEHolder
                val endBean = mDatas[position] as OrderEndBean

                // needPay is in hundredths: 2500 / 100f gives 25.0 before formatting into the
                // price string.
                oeHolder.tv_total_price.text = context.getString(R.string.price_unit_with_price, CommonUtil.getFormatString(endBean.needPay / 100f))
                oeHolder.tv_order_sum.text = context.getString(R.string.order_all_total, endBean.totalCnt)
                // Every footer shows the detail button and binds it to this row's order number.
                oeHolder.tv_operation_other.visibility = View.VISIBLE
                oeHolder.tv_operation_other.setOnClickListener {
                    mImpl?.goDetailOrder(endBean.orderNo!!)
                }

                // The status decides which action buttons appear. Status 1 shows both buttons
                // (close and pay), status 5 shows only the red one (confirm receipt), and status 4
                // and every other code show neither.
                when (endBean.status) {
                    4 -> {
                        oeHolder.tv_operation_red.visibility = View.GONE
                        oeHolder.tv_operation_white.visibility = View.GONE
                        oeHolder.tv_operation_red.text = "待支付"
                        oeHolder.tv_operation_white.text = "关闭订单"
                        oeHolder.tv_operation_white.setOnClickListener {
                            mImpl?.closeOrder(endBean.orderNo!!)
                        }
                    }
                    1 -> {
                        oeHolder.tv_operation_red.visibility = View.VISIBLE
                        oeHolder.tv_operation_white.visibility = View.VISIBLE
                        oeHolder.tv_operation_red.text = "待支付"
                        oeHolder.tv_operation_white.text = "关闭订单"
                        oeHolder.tv_operation_white.setOnClickListener {
                            mImpl?.closeOrder(endBean.orderNo!!)
                        }
                        oeHolder.tv_operation_red.setOnClickListener {
                            mImpl?.goPayOrder(endBean.orderNo!!, endBean.needPay)
                        }
                    }
                    5 -> {
                        oeHolder.tv_operation_red.visibility = View.VISIBLE
                        oeHolder.tv_operation_white.visibility = View.GONE
                        oeHolder.tv_operation_red.text = "确认收货"
                        oeHolder.tv_operation_white.text = "关闭订单"
                        oeHolder.tv_operation_red.setOnClickListener {
                            mImpl?.confirmOrder(endBean.orderNo!!)
                        }
                    }
                    else -> {
                        oeHolder.tv_operation_red.visibility = View.GONE
                        oeHolder.tv_operation_white.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Each callback gets the footer's order number; goPayOrder also gets needPay in the same
     * hundredths unit the footer uses.
     */
    interface OrderClickImpl {
        fun closeOrder(orderNo: String)
        fun goDetailOrder(orderNo: String)
        fun goPayOrder(orderNo: String, needPay: Long)
        fun confirmOrder(orderNo: String)
    }

    /**
     * Each holder looks up its child views once, when the row is inflated, so binding reuses them.
     */
    class OHHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_shop_name: TextView = view.findViewById(R.id.tv_shop_name)
        val tv_order_status: TextView = view.findViewById(R.id.tv_order_status)
    }

    class OPHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_cover: ImageView = view.findViewById(R.id.iv_cover)
        var tv_price: TextView = view.findViewById(R.id.tv_price)
        var tv_num: TextView = view.findViewById(R.id.tv_num)
        var tv_name: TextView = view.findViewById(R.id.tv_name)
        var tv_detail: TextView = view.findViewById(R.id.tv_detail)
    }


    class OEHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_order_freight: TextView = view.findViewById(R.id.tv_order_freight)
        var tv_total_price: TextView = view.findViewById(R.id.tv_total_price)
        var tv_order_sum: TextView = view.findViewById(R.id.tv_order_sum)
        var tv_operation_red: TextView = view.findViewById(R.id.tv_operation_red)
        var tv_operation_white: TextView = view.findViewById(R.id.tv_operation_white)
        var tv_operation_other: TextView = view.findViewById(R.id.tv_operation_other)
    }
}

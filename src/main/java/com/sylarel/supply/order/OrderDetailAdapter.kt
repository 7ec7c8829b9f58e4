/*
 * Shows an order detail screen as one RecyclerView list with three kinds of rows: a delivery
 * address, product lines and a closing order summary. All entries sit in one untyped list, and
 * each entry's runtime class picks its row type. getItemViewType, onCreateViewHolder and
 * onBindViewHolder must therefore agree on the codes 0, 1 and 2. Callers fill the list through
 * addData and addAddress, and neither call notifies the adapter. The summary row's call and
 * message buttons forward to the OrderDetailImpl set through setOrderDetailImpl.
 */
package com.sylarel.supply.order

import android.content.Context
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
import com.sylarel.supply.http.bean.OrderResp.BaseOrder
import com.sylarel.supply.http.bean.OrderResp.OrderAddressBean
import com.sylarel.supply.http.bean.OrderResp.OrderItem

class OrderDetailAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Entries are expected to be OrderAddressBean, OrderItem or BaseOrder; getItemViewType maps
     * any other class to 0, whose bind branch casts it to OrderAddressBean.
     */
    private val mDatas: MutableList<Any> = ArrayList()
    /**
     * Stays null until setOrderDetailImpl is called, and while it is null the summary row's
     * buttons do nothing when tapped.
     */
    private var mImpl: OrderDetailImpl? = null
    fun setOrderDetailImpl(impl: OrderDetailImpl) {
        mImpl = impl
    }

    /**
     * Only appends to the list, so the displayed rows change once the caller refreshes the
     * adapter.
     */
    fun addData(list: List<Any>) {
        mDatas.addAll(list)
    }

    /**
     * Inserting at index 0 keeps the address above entries added before or after it; a second call
     * adds a second address row ahead of the first.
     */
    fun addAddress(address: OrderAddressBean) {
        mDatas.add(0, address)
    }

    // 0: address, 1: product item, 2: order summary
    override fun getItemViewType(position: Int): Int {
        val data = mDatas[position]
        // OrderItem is tested before BaseOrder, and anything matching neither, including the
        // address, gets 0.
        return if (data is OrderItem) {
            1
        } else if (data is BaseOrder) {
            2
        } else {
            0
        }
    }

    /**
     * Any view type other than 0 or 1 inflates the summary layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val addressView = mInflater.inflate(
                    R.layout.layout_order_detail_address_item,
                    parent, false
                )
                AddressHolder(addressView)
            }
            1 -> {
                val itemView =
                    mInflater.inflate(R.layout.layout_order_product_item, parent, false)
                ProductHolder(itemView)
            }
            else -> {
                val endView =
                    mInflater.inflate(R.layout.layout_order_detail_end, parent, false)
                OrderEndHolder(endView)
            }
        }
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Each branch casts both the entry and the holder to the pair that the type code implies, so
     * the two must come from the same mapping.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                val address = mDatas[position] as OrderAddressBean
                val addressHolder = holder as AddressHolder
                // Kotlin's + turns a null field into the text "null" after the label.
                addressHolder.tv_address.text = "收货地址：" + address.addressDetail
                addressHolder.tv_mobile.text = address.phone
                addressHolder.tv_remark.text = "买家留言：" + address.remark
                addressHolder.tv_name.text = "收货人：" + address.name
            }
            1 -> {
                val productItem = mDatas[position] as OrderItem
                val productHolder = holder as ProductHolder
                productHolder.tv_name.setText(productItem.title)
                productHolder.tv_num.text = "x " + productItem.sellQuantity
                productHolder.tv_price.text =
                    CommonUtil.getFormatString(productItem.sellPrice!! / 100.0)
                // For each fpvonames entry it uses the child property when present, otherwise the
                // parent's, and adds a space after each; an entry with neither adds nothing. For
                // example, a child "Red" followed by a parent-only "Large" gives "Red Large ".
                val sBuilder = StringBuilder()
                for (item in productItem.fpvonames) {
                    val childResp = item.child
                    if (childResp != null) {
                        sBuilder.append(childResp.property).append(" ")
                    } else {
                        val parent = item.parent
                        if (parent != null) {
                            sBuilder.append(parent.property).append(" ")
                        }
                    }
                }
                productHolder.tv_detail.text = sBuilder.toString()
                // The suffix from getCompressImageSize(400) is added only when the URL does not
                // already contain an x-oss-process query, which keeps it from being added twice.
                var img = productItem.mallPics ?: ""
                if (productItem.mallPics != null && !img.contains("?x-oss-process=image")) {
                    img = img + CommonUtil.getCompressImageSize(400)
                }
                // The corner radius of 4dp is converted to pixels for the current screen density.
                Glide.with(context).load(img)
                    .apply(
                        RequestOptions.bitmapTransform(RoundedCorners(CommonUtil.dip2px(context, 4f)))
                            .placeholder(R.drawable.img_default)
                    )
                    .into(productHolder.iv_cover)
            }
            2 -> {
                val order = mDatas[position] as BaseOrder
                val endHolder = holder as OrderEndHolder
                endHolder.tv_order_no.text = context.getString(R.string.order_no, order.orderNo)
                // Both visibility states are set explicitly because a recycled holder may still
                // carry the state from a previous bind.
                if (order.createTime == null) {
                    endHolder.tv_order_time.visibility = View.GONE
                } else {
                    endHolder.tv_order_time.visibility = View.VISIBLE
                    endHolder.tv_order_time.text = context.getString(
                        R.string.order_create_time,
                        CommonUtil.getTimeByFormat(order.createTime!!, "yyyy-MM-dd HH:mm:ss")
                    )
                }
                // checkDeliveryTime supplies the finish time when present. Otherwise the finish
                // time is shown only for status 6 or 7, taken from modifyTime, which then must be
                // non-null for the !! to pass. For example, status 7 with no checkDeliveryTime
                // shows modifyTime, while status 5 hides the row.
                if (order.checkDeliveryTime == null) {
                    if (order.status != null && order.status == 6 ||
                        order.status != null && order.status == 7
                    ) {
                        endHolder.tv_finish_time.visibility = View.VISIBLE
                        endHolder.tv_finish_time.text = context.getString(
                            R.string.order_finish_time,
                            CommonUtil.getTimeByFormat(order.modifyTime!!, "yyyy-MM-dd HH:mm:ss")
                        )
                    } else {
                        endHolder.tv_finish_time.visibility = View.GONE
                    }
                } else {
                    endHolder.tv_finish_time.visibility = View.VISIBLE
                    endHolder.tv_finish_time.text = context.getString(
                        R.string.order_finish_time, CommonUtil.getTimeByFormat(
                            order.checkDeliveryTime!!,
                            "yyyy-MM-dd HH:mm:ss"
                        )
                    )
                }
                // The amount is in hundredths, so 250 shows as 2.50; a null discount shows 0.00.
                if (order.discountPayFee != null) {
                    endHolder.tv_price_cut.text = context.getString(
                        R.string.price_unit_with_price,
                        CommonUtil.getFormatString(order.discountPayFee!! / 100.0)
                    )
                } else {
                    endHolder.tv_price_cut.text =
                        context.getString(R.string.price_unit_with_price, "0.00")
                }
                // A null freight shows the free-shipping text in place of an amount.
                if (order.freight == null) {
                    endHolder.tv_frweight.text = "卖家包邮"
                } else {
                    endHolder.tv_frweight.text = context.getString(
                        R.string.price_unit_with_price,
                        CommonUtil.getFormatString(order.freight!! / 100.0)
                    )
                }
                // totalFee must be non-null, or the !! throws.
                endHolder.tv_price_total.text = context.getString(
                    R.string.price_unit_with_price,
                    CommonUtil.getFormatString(order.totalFee!! / 100.0)
                )
                // A null needPay shows a blank amount here, as in the row below.
                endHolder.tv_order_price.text = if (order.needPay == null) " " else context.getString(
                    R.string.price_unit_with_price,
                    CommonUtil.getFormatString(order.needPay!! / 100.0)
                )
                // Fills the second payable field from the same needPay rule as tv_order_price.
                if (order.needPay == null) {
                    endHolder.tv_need_pay.text = " "
                } else {
                    endHolder.tv_need_pay.text = context.getString(
                        R.string.price_unit_with_price,
                        CommonUtil.getFormatString(order.needPay!! / 100.0)
                    )
                }
                // The listeners are replaced on every bind and read mImpl only at click time, so
                // an impl set after binding still takes effect.
                endHolder.ll_call.setOnClickListener {
                    if (mImpl != null) {
                        mImpl!!.callPhone()
                    }
                }
                endHolder.ll_message.setOnClickListener {
                    if (mImpl != null) {
                        mImpl!!.contactIM()
                    }
                }
            }
        }
    }

    /**
     * Receives the summary row's call and message taps.
     */
    interface OrderDetailImpl {
        fun callPhone()
        fun contactIM()
    }

    /**
     * Each holder looks up its views once, at creation, so binding only assigns content.
     */
    class ProductHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_cover: ImageView = view.findViewById(R.id.iv_cover)
        var tv_price: TextView = view.findViewById(R.id.tv_price)
        var tv_num: TextView = view.findViewById(R.id.tv_num)
        var tv_name: TextView = view.findViewById(R.id.tv_name)
        var tv_detail: TextView = view.findViewById(R.id.tv_detail)
    }

    class AddressHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_name: TextView = view.findViewById(R.id.tv_name)
        val tv_mobile: TextView = view.findViewById(R.id.tv_mobile)
        val tv_address: TextView = view.findViewById(R.id.tv_address)
        val tv_remark: TextView = view.findViewById(R.id.tv_remark)
    }

    class OrderEndHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_price_total: TextView = view.findViewById(R.id.tv_price_total)
        var tv_frweight: TextView = view.findViewById(R.id.tv_frweight)
        var tv_order_price: TextView = view.findViewById(R.id.tv_order_price)
        var tv_need_pay: TextView = view.findViewById(R.id.tv_need_pay)
        var tv_price_cut: TextView = view.findViewById(R.id.tv_price_cut)
        var ll_message: LinearLayout = view.findViewById(R.id.ll_message)
        var ll_call: LinearLayout = view.findViewById(R.id.ll_call)
        var tv_order_no: TextView = view.findViewById(R.id.tv_order_no)
        var tv_order_time: TextView = view.findViewById(R.id.tv_order_time)
        var tv_finish_time: TextView = view.findViewById(R.id.tv_finish_time)
        var tv_sys_mobile: TextView = view.findViewById(R.id.tv_sys_mobile)
    }
}

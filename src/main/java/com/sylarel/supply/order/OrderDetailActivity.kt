/*
 * Shows one order's details. The order number arrives in the launch extras, doAction builds a
 * request for it and hands it to OrderDetailPresenter, and the result comes back through
 * setOrderDetail. That callback stores the response and fills the adapter with the address, each
 * detail item and the order itself. It then maps the order status onto the progress node, header
 * image, title and countdown text. The adapter's callbacks callPhone and contactIM later read
 * contact and seller fields from the same stored response.
 */
package com.sylarel.supply.order

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.OrderOperationReq
import com.sylarel.supply.http.bean.OrderResp
import com.netease.nim.uikit.impl.NimUIKitImpl
import kotlinx.android.synthetic.main.activity_order_detail.*

import java.util.Calendar

/**
 * Serves as both the presenter's view and the adapter's action handler, so both of them call back
 * into this activity.
 */
class OrderDetailActivity : BaseActivity<OrderDetailPresenter>(), OrderDetailContract.View, OrderDetailAdapter.OrderDetailImpl {

    private lateinit var mOrderNo: String
    private lateinit var mAdapter: OrderDetailAdapter
    /**
     * Assigned only in setOrderDetail; setOrderStatus, callPhone and contactIM read it after that.
     */
    private lateinit var mOrderData: OrderResp

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_detail
    }

    override fun initPresenter() {
        mPresenter = OrderDetailPresenter()
        mPresenter?.attachView(this)
        // Registering the presenter as a lifecycle observer lets it receive this activity's
        // lifecycle events.
        this.lifecycle.addObserver(mPresenter!!)
    }

    private fun setToolBar(){
        this.toolbar.setTitle("")
        tv_title.setText(R.string.order_detail)
        this.setSupportActionBar(this.toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun initView() {
        setToolBar()
        mAdapter = OrderDetailAdapter(this)
        mAdapter.setOrderDetailImpl(this)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mAdapter
    }

    override fun getExtras(bundle: Bundle) {
        // Falls back to an empty string when the extra is missing, so the request in doAction is
        // still built.
        mOrderNo = bundle.getString("orderNo","")
    }

    /**
     * The order number is serialised to JSON inside OrderOperationReq with a null second field,
     * then wrapped with the service name into the request parameter map.
     */
    override fun doAction() {
        //获取订单详情
        val map = HttpUtil.createRequestParamMap("mall.order.getMallOrderDetailApiService", CommonUtil.toJson(OrderOperationReq(mOrderNo, null)))
        // ORDER_DETAIL_CODE is passed through to the presenter unchanged.
        mPresenter?.getOrderDetail(HttpConstant.ORDER_DETAIL_CODE,map)
    }

    override fun setOrderDetail(orderResp: OrderResp) {
        mOrderData = orderResp
        // The address is null-checked only after decodeOrderAddress has run on the order.
        mOrderData.order!!.decodeOrderAddress()
        if (null != mOrderData.order!!.orderAddress) {
            // Copies the order's remark onto the address, so the address row handed to the adapter
            // carries it.
            mOrderData.order!!.orderAddress!!.remark = mOrderData.order?.remark

            mAdapter.addAddress(mOrderData.order!!.orderAddress!!)
        }
        // Detail items go in first and the order object is appended last, so the adapter gets them
        // in that order after any address row.
        val list = ArrayList<Any>()
        for (detail in mOrderData.orderDetails) {
            detail.decodeJson()
            list.add(detail)
        }
        list.add(mOrderData.order!!)
        mAdapter.addData(list)
        val status = mOrderData.order?.status
        // Status must be non-null here, because it selects the header state below.
        setOrderStatus(status!!)

        // A single full refresh covers both adapter additions.
        mAdapter.notifyDataSetChanged()
    }

    private fun setOrderStatus(state: Int) {
        when (state) {
            //待支付
            (1)->{
                node_view.setCurentNode(0)
                iv_detail.setImageResource(R.drawable.ic_order_state_oreder_start)
                tv_state_title.setText(R.string.order_status_0)
                tv_left_time.text = ""
                //下单后一天截止（毫秒）
                val leftTime = mOrderData.order?.createTime!! + 60 * 60 * 24 * 1000
                // The deadline is createTime plus 86,400,000 ms. For example, an order created at
                // 1,000 ms has its deadline at 86,401,000, and getLeftTime receives the current
                // time and that deadline.
                tv_left_time.text = getString(R.string.order_detail_unpay_left_time,CommonUtil.getLeftTime(Calendar.getInstance().timeInMillis,leftTime))
            }
            //待发货
            (4)->{
                node_view.setCurentNode(1)
                iv_detail.setImageResource(R.drawable.ic_order_state_payed)
                tv_state_title.setText(R.string.order_status_1)
                tv_left_time.text = ""
            }
            //待收货
            (5)->{
                node_view.setCurentNode(2)
                iv_detail.setImageResource(R.drawable.ic_order_state_send_goods)
                tv_state_title.setText(R.string.order_status_2)
                //发货后十五天截止（毫秒）
                val leftTime = mOrderData.order?.deliveryTime!! + 60 * 60 * 24 * 15 * 1000
                // Fifteen days is 1,296,000,000 ms, which fits in Int range, added to deliveryTime
                // before getLeftTime measures from now.
                tv_left_time.text = getString(R.string.order_detail_unconfirm_left_time,CommonUtil.getLeftTime(Calendar.getInstance().timeInMillis,leftTime))
            }
            //待评价
            (6)->{
                node_view.setCurentNode(3)
                iv_detail.setImageResource(R.drawable.ic_order_state_reciver_goods)
                tv_state_title.setText(R.string.order_status_4)
                tv_left_time.text = ""
            }
            //交易关闭
            (7)->{
                // A closed order reuses the first node and start image, and its countdown line
                // shows the close reason instead.
                node_view.setCurentNode(0)
                iv_detail.setImageResource(R.drawable.ic_order_state_oreder_start)
                tv_state_title.setText(R.string.order_status_5)
                tv_left_time.text = mOrderData.order?.closeReason
            }
            //交易完成
            (9),(10)->{
                // Statuses 9 and 10 share one display.
                node_view.setCurentNode(0)
                iv_detail.setImageResource(R.drawable.ic_order_state_oreder_start)
                tv_state_title.setText(R.string.order_status_6)
                tv_left_time.text = ""
            }
            else->{
                // Any other status falls back to the unpaid title with no countdown.
                node_view.setCurentNode(0)
                iv_detail.setImageResource(R.drawable.ic_order_state_oreder_start)
                tv_state_title.setText(R.string.order_status_0)
                tv_left_time.text = ""
            }
        }

    }

    override fun callPhone() {
        // Dials only when the response carries a company contact.
        if (mOrderData.conpanyContact != null) {
            CommonUtil.callPhone(this, mOrderData.conpanyContact)
        }
    }

    override fun contactIM() {
        if (mOrderData.order != null && mOrderData.order!!.sellerId != null) {
            // The session id is the seller id with a fixed prefix, and the session opens only when
            // both the order and the seller id are present.
            NimUIKitImpl.startP2PSession(this, "spyyx_" + mOrderData.order?.sellerId)
        }
    }

}

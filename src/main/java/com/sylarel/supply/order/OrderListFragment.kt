/*
 * Shows a paged list of orders for one status filter and lets the user confirm receipt, close,
 * open or pay an order. The fragment builds request parameter maps and hands them to
 * OrderListPresenter, which calls back showOrderList, setConfirmOrder, setCloseOrder, networkError
 * or getDataFailed. Each OrderResp is flattened into a header bean, its detail rows and an end
 * bean, so the adapter receives one flat list. mPage is shared by the refresh and load-more
 * listener, doAction and both failure callbacks. getExtras must run before doAction, since mType
 * is lateinit.
 */
package com.sylarel.supply.order

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sylarel.mallbase.base.BaseLazyFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.mallbase.widget.EmptyView
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.ConfirmOrderResp
import com.sylarel.supply.http.bean.OrderListReq
import com.sylarel.supply.http.bean.OrderOperationReq
import com.sylarel.supply.http.bean.OrderResp
import com.sylarel.supply.order.bean.OrderEndBean
import com.sylarel.supply.order.bean.OrderHeaderBean
import com.sylarel.supply.widget.MallFootView
import com.sylarel.supply.widget.OrderCloseView
import kotlinx.android.synthetic.main.fragment_order_list.view.*
import org.greenrobot.eventbus.EventBus

/**
 * Acts as the presenter's view and as the adapter's click handler; it is registered with the
 * adapter in initView.
 */
class OrderListFragment : BaseLazyFragment<OrderListPresenter>(), OrderListContract.View, OrderListAdapter.OrderClickImpl {
    /**
     * The page number starts at 1, and refresh resets it to 1; doAction treats page 1 as a reload.
     */
    private var mPage = 1
    /**
     * This is set only by getExtras from the "data" argument, and reading it earlier throws.
     */
    private lateinit var mType :String
    private lateinit var mAdapter: OrderListAdapter
    override fun getLayoutResId(): Int = R.layout.fragment_order_list

    override fun isRegisterEventBus(): Boolean  = false

    override fun initView(view: View) {
        requireView().recycler_view.layoutManager = LinearLayoutManager(activity)
        mAdapter = OrderListAdapter(activity!!)
        requireView().recycler_view.adapter = mAdapter
        requireView().recycler_view.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                mPage = 1
                doAction()
            }

            override fun onLoadMore() {
                // The page number goes up before the request is sent and is rolled back if that
                // request fails, so the same page is asked for again.
                mPage++
                doAction()
            }
        })
        mAdapter.setOrderClickImpl(this)
        val footView = MallFootView(activity)
        requireView().recycler_view.setFootView(footView, footView)
        requireView().empty_view.setEmptyView(0)
        requireView().empty_view.setEmptyTips("暂无订单数据")
    }

    override fun initPresenter() {
        mPresenter = OrderListPresenter()
        mPresenter.attachView(this)
        // As a lifecycle observer, the presenter receives this fragment's lifecycle events.
        lifecycle.addObserver(mPresenter)
    }

    override fun initData() {
        doAction()
    }

    override fun getExtras(bundle: Bundle) {
        // The !! throws if the argument is missing; newInstance always puts it.
        mType = bundle.getString("data")!!
    }

    override fun networkError(requestCode: Int) {
        super.networkError(requestCode)
        // The list request reports failures with code 0; a failed page is asked for again.
        if (requestCode == 0 && mPage > 1) mPage--
        requireView().recycler_view.refreshComplete()
        requireView().recycler_view.loadMoreComplete()
    }

    private fun doAction() {
        // "-1" means all orders, so no status filter is sent
        val type = if (mType == "-1") null else mType
        val params = HttpUtil.createRequestParamMap("mall.order.getMallOrderListApiService", CommonUtil.toJson(OrderListReq(type, mPage)))
        // The third argument is true only for the first page.
        mPresenter.getOrderListAction(HttpConstant.ORDER_LIST_CODE, params, mPage == 1)
    }

    override fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        super.getDataFailed(requestCode, errorCode, msg)
        if (requestCode == 0 && mPage > 1) mPage--
        requireView().recycler_view.refreshComplete()
        requireView().recycler_view.loadMoreComplete()
    }

    /**
     * Two orders with 3 and 1 details become 5 + 3 = 8 adapter items: a header, the details and an
     * end bean for each order.
     */
    override fun showOrderList(list: MutableList<OrderResp>, clear: Boolean) {
        dismissLoading()
        if (clear) {
            mAdapter.clearData()
        }
        val datas = arrayListOf<Any>()
        list.forEach {
            val headerBean = OrderHeaderBean()
            headerBean.companyName = it.companyName
            headerBean.companyId = it.order?.baseCompanyId
            // The !! throws when the order or its status is null.
            headerBean.status = it.order?.status!!
            headerBean.orderNo = it.order?.orderNo
            datas.add(headerBean)

            var totalCnt = 0L
            var totalPay = 0L
            // For quantities 2 and 3 with fees 500 and 700, totalCnt is 5 and totalPay is 1200; a
            // null quantity or fee throws.
            it.orderDetails.forEach { detail ->
                detail.decodeJson()
                datas.add(detail)
                totalCnt += detail.sellQuantity!!
                totalPay += detail.needPayFee!!
            }

            val footBean = OrderEndBean()
            footBean.totalPay = totalPay
            footBean.totalCnt = totalCnt
            footBean.freight = 0
            footBean.message = it.order?.remark
            footBean.status = it.order?.status!!
            footBean.orderNo = it.order?.orderNo
            // A missing needPay is shown as 0.
            footBean.needPay = if (it.order?.needPay != null) it.order?.needPay!! else 0
            datas.add(footBean)
        }
        mAdapter.addDatas(datas)
        requireView().recycler_view.refreshComplete()
        requireView().recycler_view.loadMoreComplete()
        // A full page means more may follow; a shorter page, including an empty one, turns off
        // further loading.
        if (list.size >= HttpConstant.PAGE_SIZE) {
            requireView().recycler_view.setLoadingMoreEnabled(true)
        } else {
            requireView().recycler_view.setNoMore(true)
        }

        // The empty view appears only when the adapter holds nothing, so an empty later page keeps
        // the earlier rows visible.
        if (mAdapter.itemCount > 0) {
            requireView().recycler_view.visibility = View.VISIBLE
            requireView().empty_view.visibility = View.GONE
        } else {
            requireView().recycler_view.visibility = View.GONE
            requireView().empty_view.visibility = View.VISIBLE
        }
    }

    override fun confirmOrder(orderNo: String) {
        showConfirmOrder(orderNo)
    }

    override fun closeOrder(orderNo: String) {
        showCloseOrder(orderNo)
    }

    override fun goDetailOrder(orderNo: String) {
        val intent = Intent(activity, OrderDetailActivity::class.java)
        intent.putExtra("orderNo", orderNo)
        startActivity(intent)
    }

    /**
     * Only the order number and amount are real; totalFee is overwritten with needPay. Request
     * code 1771 is matched in onActivityResult.
     */
    override fun goPayOrder(orderNo: String, needPay: Long) {
        val resp = ConfirmOrderResp()
        resp.id = ""
        resp.baseCompanyId = 0
        resp.totalFee = 0
        resp.orderNo = orderNo
        resp.needPay = needPay
        resp.totalFee = needPay
        val intent = Intent(activity, OrderPayActivity::class.java)
        intent.putExtra("data", resp)
        startActivityForResult(intent, 1771)
    }

    private var mDialog: AlertDialog? = null
    /**
     * The builder is reused, but its buttons and message are set again on every call, so the
     * positive button acts on the latest orderNo.
     */
    private var mBuilder: AlertDialog.Builder? = null
    private fun showConfirmOrder(orderNo: String) {
        if (mBuilder == null) {
            mBuilder = AlertDialog.Builder(activity!!)
        }
        // The click lambda captures this call's orderNo.
        mBuilder?.setPositiveButton(R.string.confirm) { _, _ ->
            sendConfirmAction(orderNo)
            mDialog?.dismiss()
        }
        mBuilder?.setNegativeButton(R.string.cancel) { _, _ ->
            mDialog?.dismiss()
        }
        mBuilder?.setMessage(R.string.order_confirm_receive)
        mDialog = mBuilder?.create()
        mDialog?.show()
    }

    private fun showCloseOrder(orderNo: String) {
        val dialog = OrderCloseView(activity!!)
        // Choosing the positive button without a reason shows a toast and leaves the dialog open.
        dialog.showDialog(DialogInterface.OnClickListener { _, which ->
            when(which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    dialog.dismiss()
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    if (dialog.getCloseReason().isNullOrEmpty()) {
                        CommonUtil.showToast(activity, R.string.select_close_reason)
                    } else {
                        sendCloseOrderAction(orderNo, dialog.getCloseReason())
                        dialog.dismiss()
                    }
                }
            }
        })

    }

    private fun sendConfirmAction(orderNo: String) {
        val params = HttpUtil.createRequestParamMap("mall.order.confirmGetGoodsApiService", CommonUtil.toJson(OrderOperationReq(orderNo, null)))
        mPresenter.doConfirmOrderAction(HttpConstant.ORDER_FINISH_CODE, params, orderNo)
    }

    private fun sendCloseOrderAction(orderNo: String, closeReason: String) {
        val params = HttpUtil.createRequestParamMap("mall.order.closeMallOrderApiService", CommonUtil.toJson(OrderOperationReq(orderNo, closeReason)))
        mPresenter.doCloseOrderAction(HttpConstant.ORDER_CLOSE_CODE, params, orderNo)
    }


    /**
     * The row's status is changed to 6 in place without reloading the list. A sticky EventMessage
     * of type 2050 is posted, and a sticky event is still delivered to subscribers that register
     * later; this fragment itself does not register.
     */
    override fun setConfirmOrder(orderNo: String) {
        mAdapter.setOrderStatus(orderNo, 6)
        val msg = EventMessage()
        msg.type = 2050
        EventBus.getDefault().postSticky(msg)
    }

    /**
     * This works the same as setConfirmOrder, with status 7.
     */
    override fun setCloseOrder(orderNo: String) {
        mAdapter.setOrderStatus(orderNo, 7)
        val msg = EventMessage()
        msg.type = 2050
        EventBus.getDefault().postSticky(msg)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the pay screen that carries data changes anything; the
        // returned order's row gets status 4.
        if (requestCode == 1771 && resultCode == Activity.RESULT_OK && data != null) {
            val orderNo = data.getStringExtra("orderNo")
            mAdapter.setOrderStatus(orderNo, 4)
        }
    }

    companion object {
        /**
         * The type is stored under "data", which getExtras reads; "-1" requests all orders.
         */
        fun newInstance(type: String): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putString("data", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}

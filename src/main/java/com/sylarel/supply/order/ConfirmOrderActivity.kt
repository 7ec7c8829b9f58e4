/*
 * Shows cart goods grouped by supplier for confirmation, lets the user choose a shipping address,
 * and submits one order request per supplier. The supplier list from the launch bundle is
 * flattened into header, product and footer rows for ConfirmOrderAdapter, and the presenter then
 * loads the default address. A submit sends every supplier's request in one pass; mPendingCnt
 * counts replies still due, and each success, failure or network error lowers it. Several
 * suppliers lead to the order list once nothing is pending, while a single supplier's success
 * opens payment.
 */
package com.sylarel.supply.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.R
import com.sylarel.supply.home.bean.ShoppingCartDataBean
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.AddressBean
import com.sylarel.supply.http.bean.ConfirmOrderReq
import com.sylarel.supply.http.bean.ConfirmOrderResp
import com.sylarel.supply.mine.MineCommonActivity
import com.sylarel.supply.order.bean.OrderEndBean
import com.sylarel.supply.order.bean.OrderHeaderBean

import kotlinx.android.synthetic.main.activity_confirm_order.*

import org.greenrobot.eventbus.EventBus

class ConfirmOrderActivity : BaseActivity<ConfirmPresenter>(), ConfirmContract.View, View.OnClickListener {
    private lateinit var mAdapter: ConfirmOrderAdapter
    /**
     * One entry per supplier with its goods; its order gives the supplier index shared by footers,
     * remarks and requests, and getExtras must set it before initView reads it.
     */
    private lateinit var mCartRespList: ArrayList<ShoppingCartDataBean.DataBean>
    /**
     * Null until the default address arrives or the user picks one; submitting is refused while it
     * is null.
     */
    private var mAddressBean: AddressBean? = null
    //供应商总订单
    private var mTotalOrder = 0
    //尚未返回结果的订单请求数
    private var mPendingCnt = 0

    override fun initPresenter() {
        this.mPresenter = ConfirmPresenter()
        mPresenter?.attachView(this)
        lifecycle.addObserver(mPresenter!!)
    }

    private fun setToolbar() {
        toolbar.title = ""
        tv_title.setText(R.string.order_confirm)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        cb_select.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_confirm_order
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initView() {
        setToolbar()

        mAdapter = ConfirmOrderAdapter(this)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mAdapter
        tv_next.setText(R.string.order_submit)

        tv_edit.setOnClickListener(this)
        tv_next.setOnClickListener(this)

        // Rows go header, each product, then a footer for every supplier, so suppliers with 2 and
        // 1 goods give 7 rows; each footer's positionM is that supplier's index.
        val datas = mutableListOf<Any>()
        var totalPrice = 0L
        var index = 0
        for (cartResp in mCartRespList) {
            val endBean = OrderEndBean()
            endBean.positionM = index
            val headerBean = OrderHeaderBean()
            headerBean.companyId = cartResp.companyId
            headerBean.companyName = cartResp.companyName
            datas.add(headerBean)
            for (productsResp in cartResp.goods) {
                endBean.totalCnt = endBean.totalCnt + productsResp.quantity
                // Line totals use quantity times price, which throws if price is null; quantity 2
                // at price 1999 adds 3998 to both the footer and the grand total.
                endBean.totalPay += productsResp.quantity * productsResp.price!!
                totalPrice += productsResp.quantity * productsResp.price!!
                datas.add(productsResp)
            }
            datas.add(endBean)
            index++
        }
        mAdapter.addDatas(datas)

        // The total is divided by 100 as a float before formatting, so 3998 becomes 39.98.
        tv_total_price.text = getString(R.string.price_unit_with_price, CommonUtil.getFormatString(totalPrice / 100f))
    }

    override fun getExtras(bundle: Bundle) {
        // Throws if the launching screen put no "data" list in the bundle.
        mCartRespList = bundle.getParcelableArrayList("data")!!
    }

    override fun doAction() {
        // The reply arrives through setDefaultShipping; a failure or network error on this code
        // leaves the address null.
        mPresenter?.getDefaultShippingAddressAction(HttpConstant.ORDER_GET_DEFAULT_SHIPPING_CODE)
    }

    override fun onClick(v: android.view.View?) {
        when (v?.id) {
            R.id.tv_edit -> {
                val intent = Intent(this, MineCommonActivity::class.java)
                intent.putExtra("setting_page_type", "address")
                intent.putExtra("needSelect", true)
                startActivityForResult(intent, 2019)
            }
            R.id.tv_next -> {
                if (mAddressBean == null) {
                    CommonUtil.showToast(this, R.string.order_confirm_no_address)
                    return
                }
                submitConfirmData()
            }
        }
    }

    private fun submitConfirmData() {
        // Orders still being sent are not sent again by a second tap.
        if (mPendingCnt > 0) return
        // index follows the same supplier order as initView's positionM and is the key used to
        // read the remark from feedSparseArray.
        var index = 0
        for (dataBean in mCartRespList) {
            // Counters rise before each request is sent, so after the loop mPendingCnt equals the
            // number of suppliers whose reply is still due.
            mPendingCnt++
            mTotalOrder++
            val confirmReq = ConfirmOrderReq()
            confirmReq.shippingAddressId = mAddressBean?.id
            if (mAdapter.feedSparseArray[index] != null) {
                confirmReq.remark = mAdapter.feedSparseArray[index]
            }
            var builder = StringBuilder()
            val list = mutableListOf<ConfirmOrderReq.PPQ>()
            confirmReq.companyId = dataBean.companyId?.toLong()
            for (productsResp in dataBean.goods) {
                val ppq = ConfirmOrderReq.PPQ()
                ppq.mallPic = productsResp.mallPics
                ppq.title = productsResp.title
                ppq.quantity = productsResp.quantity
                ppq.productFeatures = productsResp.productFeatures
                ppq.sellPrice = productsResp.price
                ppq.vpId = productsResp.vpId
                ppq.promise = productsResp.promise
                list.add(ppq)
                if (productsResp.id != null) {
                    builder.append(productsResp.id!!).append(",")
                }
            }
            if (builder.isNotEmpty()) {
                // Each id is followed by a comma that substring(0, lastIndex) drops: ids 5 and 8
                // give "5,8," then "5,8"; goods with a null id are skipped.
                confirmReq.entryBillIds = builder.substring(0, builder.lastIndex)
            }
            confirmReq.ppq = list
            val map = HttpUtil.createRequestParamMap("mall.order.comfirmMallOrderApiService", CommonUtil.toJson(confirmReq))
            mPresenter?.confirmOrder(HttpConstant.ORDER_CONFIRM_CODE, map)
            index++
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2019 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                setAddressInfo(data.getParcelableExtra("address"))
            }
        }
        // 1770 is the payment screen's request code; its OK result is passed on to this screen's
        // caller.
        if (requestCode == 1770 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        // A failed default-address load clears the address, so submit stays blocked until the user
        // picks one.
        if (requestCode == HttpConstant.ORDER_GET_DEFAULT_SHIPPING_CODE) {
            setAddressInfo(null)
        } else {
            super.getDataFailed(requestCode, errorCode, msg)
            // With a single supplier the failure is left on this screen so the user can retry, and
            // the counters go back to zero for that retry.
            if (mTotalOrder > 1) {
                // With several suppliers the failed order counts as answered; when it is the last
                // reply, for example after 2 of 3 succeeded, the order list opens.
                mPendingCnt--
                if (mPendingCnt == 0) {
                    val intent = Intent(this, OrderActivity::class.java)
                    intent.putExtra("data", 1)
                    startActivity(intent)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            } else {
                mPendingCnt--
                mTotalOrder--
            }
        }
    }

    override fun networkError(requestCode: Int) {
        if (requestCode == HttpConstant.ORDER_GET_DEFAULT_SHIPPING_CODE) {
            setAddressInfo(null)
        } else {
            super.networkError(requestCode)
            // Unlike getDataFailed, this path does not check mTotalOrder: even a single supplier's
            // network error lowers the count to zero and opens the order list.
            mPendingCnt--
            if (mPendingCnt == 0) {
                val intent = Intent(this, OrderActivity::class.java)
                intent.putExtra("data", 1)
                startActivity(intent)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun setAddressInfo(addressBean: AddressBean?) {
        // A null address clears the stored value but leaves the texts from any earlier address on
        // screen.
        mAddressBean = addressBean
        if (mAddressBean != null) {
            tv_name.text = mAddressBean?.name
            tv_phone.text = mAddressBean?.phone
            tv_address.text = mAddressBean?.addressDetail
        }
    }

    override fun setDefaultShipping(address: AddressBean?) {
        setAddressInfo(address)
    }

    override fun confirmSuccess(confirm: ConfirmOrderResp) {
        val eventMessage = EventMessage()
        eventMessage.type = 2050
        // Posted sticky on every success, so a subscriber that registers later still receives the
        // latest such event.
        EventBus.getDefault().postSticky(eventMessage)
        mPendingCnt--
        // 多个供应商时全部返回后进入订单列表，单个供应商直接进入支付
        if (mCartRespList.size > 1) {
            // Checked after the decrement, so with 2 suppliers the first reply leaves 1 and only
            // the second opens the order list.
            if (mPendingCnt == 0) {
                val intent = Intent(this, OrderActivity::class.java)
                intent.putExtra("data", 1)
                startActivity(intent)
                setResult(Activity.RESULT_OK)
                finish()
            }
        } else {
            val intent = Intent(this, OrderPayActivity::class.java)
            // Only the single supplier's ConfirmOrderResp is passed to payment; this screen
            // reports OK and closes right after starting it.
            intent.putExtra("data", confirm)
            startActivityForResult(intent, 1770)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}

/*
 * Shows the amount due for a confirmed order and turns the chosen payment channel into a call to
 * the WeChat or Alipay SDK. The order arrives as a parcelable extra and must be set before
 * initView, which dereferences it. Clicks on the channel rows, the checkboxes and the pay button
 * all go to the presenter, and the contract gives it getPayType, getPayInfo and the go*Pay
 * callbacks to drive the flow. WeChat parameters are copied into a PayReq, while Alipay runs
 * PayTask on a worker thread and posts the result to mHandler. Completion comes back as a sticky
 * EventMessage, which opens the order detail page and closes this screen.
 */
package com.sylarel.supply.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log

import com.alipay.sdk.app.PayTask
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.ConfirmOrderResp
import com.sylarel.supply.http.bean.OrderOperationReq
import com.sylarel.supply.http.bean.WeChatPayResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_order_pay.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderPayActivity : BaseActivity<OrderPayPresenter>(), OrderPayContract.View {

    /**
     * The presenter is attached to this view and observes the activity lifecycle; initView later
     * uses it as the click listener, so it must exist by then.
     */
    override fun initPresenter() {
        mPresenter = OrderPayPresenter()
        mPresenter?.attachView(this)
        lifecycle.addObserver(mPresenter!!)
    }

    private fun setToolbar() {
        toolbar.title = ""
        tv_title.setText(R.string.order_pay)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }

    /**
     * Set only from the "data" extra; the total display and the order number in requests both read
     * it with !!, so a missing extra throws.
     */
    private var mOrderPayInfo: ConfirmOrderResp? = null

    /**
     * getPayInfo treats 0 as WeChat and 1 as Alipay; the value stays -1 until setWeChatPay runs at
     * the end of initView, and setAliPay never changes it.
     */
    private var mPayType: Int = -1

    /**
     * Guards the 3000 event so it is handled once, since a sticky event can be delivered again and
     * the page must open only once.
     */
    private var mGoFinish = true

    override fun initView() {
        setToolbar()
        cl_pay_wechat.setOnClickListener(mPresenter)
        cb_wechat.setOnClickListener(mPresenter)
        cl_pay_ali.setOnClickListener(mPresenter)
        cb_ali.setOnClickListener(mPresenter)
        btn_pay.setOnClickListener(mPresenter)
        // needPay is divided by 100 before formatting, so 12345 becomes 123.45.
        tv_pay_total.text = getString(R.string.price_unit_with_price, CommonUtil.getFormatString(mOrderPayInfo?.needPay!!.toFloat() / 100))
        // The WeChat API object is created and registered here; goWeChatPay relies on this
        // lateinit field, so it must run after initView.
        mWeChatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        mWeChatApi.registerApp("YOUR_WECHAT_APP_ID")
        // Preselects WeChat, so the pay button starts out enabled.
        setWeChatPay()
    }

    override fun doAction() {}

    override fun getLayoutId(): Int {
        return R.layout.activity_order_pay
    }

    override fun getExtras(bundle: Bundle) {
        mOrderPayInfo = bundle.getParcelable("data")
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    /**
     * sticky = true delivers an event posted before this activity registered, as well as later
     * ones.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1, sticky = true)
    fun onReceiveMsg(message: EventMessage) {
        if (message.type == 3000) {
            if (mGoFinish) {
                mGoFinish = false
                dismissLoading()
                goPayFinishPage()
            }
        }
        if (message.type == 3001) {
            dismissLoading()
        }
    }

    override fun setWeChatPay() {
        mPayType = 0
        cb_wechat.setImageResource(R.drawable.ic_checkbox_select)
        cb_ali.setImageResource(R.drawable.ic_order_checkbox_unselect)
        btn_pay.isEnabled = true
    }

    override fun setAliPay() {
        CommonUtil.showToast(this, R.string.coming_soon)
    }

    override fun getPayType(): Int {
        return mPayType
    }

    override fun getPayInfo() {
        showLoading("", 0, false)
        if (mPayType == 0) {
            // The order number is wrapped in OrderOperationReq, serialized to JSON and paired with
            // the service name; request code 1 marks the WeChat call.
            val param = HttpUtil.createRequestParamMap("mall.pay.postToPayWxApiService", CommonUtil.toJson(OrderOperationReq(mOrderPayInfo?.orderNo!!, null)))
            mPresenter?.getWeChatPayInfo(1, param)
        } else if (mPayType == 1) {
            val param = HttpUtil.createRequestParamMap("", CommonUtil.toJson(OrderOperationReq(mOrderPayInfo?.orderNo!!, null)))
            mPresenter?.getAliPayInfo(2, param)
        }
    }

    /**
     * Every field of the server's response is copied as is into the SDK request; sendReq only
     * hands it over and does not wait for the payment outcome.
     */
    override fun goWeChatPay(payResp: WeChatPayResp) {
        val request = PayReq()
        request.appId = payResp.appid
        request.partnerId = payResp.partnerid
        request.prepayId = payResp.prepayid
        request.packageValue = payResp.`package`
        request.nonceStr = payResp.noncestr
        request.timeStamp = payResp.timestamp
        request.sign = payResp.sign
        mWeChatApi.sendReq(request)
    }

    override fun goAliPay(payInfo: String) {
        mAliPayInfo = payInfo
        // payV2 blocks until the Alipay flow returns, so it runs on a new thread instead of the
        // main thread.
        Thread(aliPayRunnable).start()
    }

    var aliPayRunnable: Runnable = Runnable {
        val alipay = PayTask(this@OrderPayActivity)
        val result = alipay.payV2(mAliPayInfo, true)
        Log.i("=======", result.toString())

        // The result goes back through a message with what = 1500 to mHandler, which was created
        // on the main thread.
        val msg = Message()
        msg.what = 1500
        msg.obj = result
        mHandler.sendMessage(msg)
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the
     * activity's main thread.
     */
    val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
            }
        }
    }

    /**
     * 去支付结果页
     */
    private fun goPayFinishPage() {
        // Posted sticky, so subscribers that register later, such as pages opened next, still
        // receive type 2050.
        var event = EventMessage()
        event.type = 2050
        EventBus.getDefault().postSticky(event)
        var intent = Intent(this@OrderPayActivity, OrderDetailActivity::class.java)
        intent.putExtra("orderNo", mOrderPayInfo?.orderNo)
        startActivity(intent)
        // Returns the order number to a caller that started this screen for a result, then closes
        // it so that Back does not return to payment.
        setResult(Activity.RESULT_OK, Intent().putExtra("orderNo", mOrderPayInfo?.orderNo))
        finish()
    }

    /**
     * 微信支付
     */
    private lateinit var mWeChatApi: IWXAPI

    /**
     * 阿里支付
     */
    private var mAliPayInfo: String? = null
}

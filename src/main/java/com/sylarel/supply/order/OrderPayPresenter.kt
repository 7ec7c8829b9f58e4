/*
 * Presenter for the order payment screen. Clicks on the payment-method rows and the pay button are
 * routed to the view, and the two fetch methods request payment info for WeChat or Alipay. Each
 * fetch runs its request on the network context, then switches to the UI context to pass the view
 * either the data, the server's failure code and message, or a network error. The view is
 * null-checked at every callback, so if mView is null the result is dropped.
 */
package com.sylarel.supply.order

import com.sylarel.supply.R
import android.view.View
import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderPayPresenter : BasePresenter<OrderPayContract.View>(), OrderPayContract.Presenter,
    View.OnClickListener {
    /**
     * A null view or an id not listed here is ignored; each checkbox and its surrounding row
     * select the same method.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cb_ali, R.id.cl_pay_ali -> {//选择支付宝
                mView?.setAliPay()
            }
            R.id.cb_wechat, R.id.cl_pay_wechat -> {//选择微信
                mView?.setWeChatPay()
            }
            // Only asks the view for pay info; no request is sent from here.
            R.id.btn_pay -> {//生成支付订单
                mView?.getPayInfo()
            }
        }
    }

    /**
     * requestCode is handed back unchanged in both failure callbacks so the view can tell which
     * request failed.
     */
    override fun getWeChatPayInfo(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getWechatPayInfoAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.goWeChatPay(data.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches the view as an error,
                        // with an empty message.
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }

            } catch (e: Exception) {
                // Any exception thrown by the request or by await is reported as networkError, not
                // getDataFailed.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }

    /**
     * Same flow as getWeChatPayInfo; only the endpoint and the success callback differ.
     */
    override fun getAliPayInfo(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getAliPayInfoAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.goAliPay(data.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }

}

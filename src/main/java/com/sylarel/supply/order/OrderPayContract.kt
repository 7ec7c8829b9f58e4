/*
 * Pairs the payment screen's view and presenter: the view switches channels, reports the chosen
 * type and launches SDK payments. The presenter fetches each channel's pay parameters from a
 * request code and a parameter map.
 */
package com.sylarel.supply.order

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.WeChatPayResp

interface OrderPayContract {

    interface View : IView {
        fun setWeChatPay()

        fun setAliPay()

        fun getPayType(): Int

        fun getPayInfo()

        fun goWeChatPay(payResp: WeChatPayResp)

        fun goAliPay(payInfo: String)
    }

    interface Presenter : IPresenter<View> {

        fun getWeChatPayInfo(requestCode: Int, param: Map<String, Any>)

        fun getAliPayInfo(requestCode: Int, param: Map<String, Any>)
    }
}

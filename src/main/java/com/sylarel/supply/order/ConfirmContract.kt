/*
 * Defines the roles for order confirmation: the presenter loads the default shipping address and
 * submits orders, each tagged with a request code, and answers through setDefaultShipping and
 * confirmSuccess.
 */
package com.sylarel.supply.order

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.AddressBean
import com.sylarel.supply.http.bean.ConfirmOrderResp

/**
 * 描述： 确认订单
 */
interface ConfirmContract {
    interface View : IView {
        fun setDefaultShipping(address: AddressBean?)

        fun confirmSuccess(confirm: ConfirmOrderResp)
    }

    interface Presenter : IPresenter<ConfirmContract.View> {
        fun getDefaultShippingAddressAction(requestCode: Int)

        fun confirmOrder(requestCode: Int, map: Map<String, Any>)
    }
}

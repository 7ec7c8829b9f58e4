/*
 * Pairs a presenter that fetches an order by request code and parameter map with a view that
 * receives the resulting OrderResp.
 */
package com.sylarel.supply.order

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.OrderResp

interface OrderDetailContract {
    interface Presenter : IPresenter<View> {
        fun getOrderDetail(requestCode: Int, map: Map<String, Any>)
    }

    interface View : IView {
        fun setOrderDetail(orderResp: OrderResp)
    }
}

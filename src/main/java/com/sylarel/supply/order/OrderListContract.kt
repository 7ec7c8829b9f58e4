/*
 * Pairs an order-list presenter with the view it drives. The clear flag travels from
 * getOrderListAction to showOrderList, and the order number given to the close or confirm action
 * comes back through setCloseOrder or setConfirmOrder.
 */
package com.sylarel.supply.order

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.OrderResp

interface OrderListContract {
    interface Presenter : IPresenter<View> {
        fun getOrderListAction(requestCode : Int, map: Map<String, Any>, clear : Boolean)
        fun doCloseOrderAction(requestCode : Int, map: Map<String, Any>, orderNo : String)
        fun doConfirmOrderAction(requestCode : Int, map: Map<String, Any>, orderNo : String)
    }
    interface View : IView {
        fun showOrderList(list : MutableList<OrderResp>, clear : Boolean)
        fun setCloseOrder(orderNo : String)
        fun setConfirmOrder(orderNo : String)
    }
}

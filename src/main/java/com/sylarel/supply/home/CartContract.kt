/*
 * Declares the cart presenter's load, delete and edit requests, each tagged with a request code
 * and a parameter map, and the view callbacks that receive their results.
 */
package com.sylarel.supply.home

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.home.bean.ShoppingCartDataBean

interface CartContract {
    interface Presenter : IPresenter<View> {
        fun getCartAction(requestCode: Int, map: Map<String, Any>, clear: Boolean)
        fun deleteCartAction(requestCode: Int, map: Map<String, Any>)
        fun editCartAction(requestCode: Int, map: Map<String, Any>, position: Int)
    }

    interface View : IView {
        fun showCartData(data: ShoppingCartDataBean)
        fun deleteSuccess()
        fun editSuccess(position: Int)
    }
}

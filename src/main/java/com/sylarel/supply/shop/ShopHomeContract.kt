/*
 * Pairs a presenter that loads recommended products from a parameter map with a view that receives
 * the list, and carries the clear flag from request to result.
 */
package com.sylarel.supply.shop

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.ProductBean

interface ShopHomeContract {
    interface View : IView {
        fun setRecommendList(resultBeanList: List<ProductBean>, clear: Boolean)
    }

    interface Presenter : IPresenter<View> {
        fun getRecommendList(requestCode: Int, map: Map<String, Any>, clear: Boolean)
    }
}

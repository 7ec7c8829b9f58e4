/*
 * Pairs a view that receives recommended product lists, with a clear flag, and a presenter that
 * fetches them by request code and query map.
 */
package com.sylarel.supply.shop

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.ProductBean

interface ShopAllProductContract {
    interface View:IView{
        fun setRecommendList(list: MutableList<ProductBean>,clear:Boolean)
    }

    interface Presenter: IPresenter<View> {
        fun getRecommendListAction(requestCode: Int,map: Map<String, Any>, clear: Boolean)
    }
}

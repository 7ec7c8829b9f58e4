/*
 * Declares the view and presenter pair for the living-products screen, where the presenter fetches
 * banners and products by request code and parameter map and the view takes the results.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.BannerResp
import com.sylarel.supply.http.bean.ProductBean

interface ProductLivingContract {
    interface View : IView {
        fun setBannerList(list : MutableList<BannerResp>)

        fun setLivingProducts(list: MutableList<ProductBean>, clear: Boolean)
    }

    interface Presenter : IPresenter<View> {
        fun getBannerAction(requestCode: Int, map: Map<String, Any?>)

        fun getLivingProductAction(requestCode: Int, map: Map<String, Any?>, clear: Boolean)
    }
}

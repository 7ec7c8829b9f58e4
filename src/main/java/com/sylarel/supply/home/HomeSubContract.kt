/*
 * Defines the view and presenter pair for one category tab: the presenter fetches banners and
 * recommended products from a request parameter map and hands results back to the view.
 */
package com.sylarel.supply.home

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.BannerResp
import com.sylarel.supply.http.bean.ProductBean

interface HomeSubContract {
    interface View : IView {
        /**
         * clear is true when the list should replace, not extend, the shown items.
         */
        fun setRecommendList(list: List<ProductBean>, clear: Boolean)

        fun setBannerList(list: List<BannerResp>)
    }

    interface Presenter : IPresenter<HomeSubContract.View> {
        fun getRecommendListByCategory(requestCode: Int, map: Map<String, Any>, clear: Boolean)

        fun getBannerByCategory(requestCode: Int, map: Map<String, Any>)
    }
}

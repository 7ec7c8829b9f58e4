/*
 * Pairs a presenter that fetches shop info by request code and parameter map with a view that
 * shows the result.
 */
package com.sylarel.supply.shop

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.ShopInfoResp

interface ShopExtendInfoContract {
    interface View : IView {
        fun setShopInfo(shopInfoResp: ShopInfoResp)
    }

    interface Presenter : IPresenter<View> {
        fun getShopInfo(requestCode: Int, map: Map<String, Any>)
    }
}

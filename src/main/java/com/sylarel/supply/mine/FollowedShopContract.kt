/*
 * Links the followed-shop screen and its presenter: the presenter loads pages of shops and runs
 * shop operations, and the view receives shop lists with a clear flag and a deletion notice.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.ShopInfoResp

interface FollowedShopContract {
    interface Presenter : IPresenter<View> {
        fun getFollowedShop(requestCode: Int, map: Map<String, Any>, clear: Boolean)
        fun operationShop(requestCode: Int, map: Map<String, Any>)
    }

    interface View : IView {
        fun addFollowedShops(shops: MutableList<ShopInfoResp>, clear: Boolean)
        fun deleteShop()
    }
}

/*
 * Links the shop category view, which receives the category list, to a presenter that loads it
 * from a parameter map.
 */
package com.sylarel.supply.shop

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.ShopCategoryResp

interface CategoryInShopContract {

    interface View : IView {
        fun setCategoryInShop(list: List<ShopCategoryResp>)
    }

    interface Presenter : IPresenter<View> {
        fun getCategoryInShop(map: Map<String, Any>)
    }

}

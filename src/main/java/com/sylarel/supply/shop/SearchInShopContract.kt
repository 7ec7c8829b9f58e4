/*
 * Pairs a shop search view, which shows products and opens keyword or category screens, with a
 * presenter that fetches products by query map.
 */
package com.sylarel.supply.shop

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.ProductBean

interface SearchInShopContract {
    interface View : IView {
        fun setSearchProducts(list: MutableList<ProductBean>,clear:Boolean)
        fun goSearchKeyWords()
        fun goShopCategory()
    }

    interface Presenter : IPresenter<SearchInShopContract.View> {
        fun getSearchProductInShop(map: Map<String, Any>,clear:Boolean)
    }
}

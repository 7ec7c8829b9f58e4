/*
 * Pairs a search presenter, which runs plain or category searches from a parameter map, with a
 * view that receives result lists tagged by request code and a clear flag.
 */
package com.sylarel.supply.search

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.ProductBean

interface SearchResultContract {
    interface View : IView {
        fun setSearchList(requestCode: Int, datas: MutableList<ProductBean>, clear: Boolean)
    }

    interface Presenter : IPresenter<View> {
        fun getSearchAction(requestCode: Int, map: Map<String, Any>, clear: Boolean)
        fun getCategorySearchAction(requestCode: Int, map: Map<String, Any>, clear: Boolean)
    }
}

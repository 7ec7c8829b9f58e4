/*
 * Pairs a view that receives fetched categories with a presenter that requests main categories
 * using caller-supplied query parameters.
 */
package com.sylarel.supply.settlein

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.CategoryResp.CategoryBean

interface SettleInCategoryContract {
    interface View : IView {
        fun setCategorys(list: MutableList<CategoryBean>)
    }

    interface Presenter : IPresenter<View> {
        fun getMainCategory(map: Map<String, Any>)
    }
}

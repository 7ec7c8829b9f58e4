/*
 * Pairs a presenter that loads the main category from a parameter map with a view that receives it
 * as a CategoryResp.
 */
package com.sylarel.supply.home

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.CategoryResp

interface CategoryContract {
    interface Presenter : IPresenter<View> {
        fun getMainCategory(map: Map<String, Any>)
    }

    interface View : IView {
        fun setCategoryById()
        fun setMainCategory(category: CategoryResp)
    }
}

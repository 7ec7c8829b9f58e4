/*
 * Pairs a view that receives the level-one category list with a presenter that fetches it using a
 * request code and a parameter map.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.CategoryResp

interface LivingProductContract {
    interface View : IView {
        fun setHomeTabCategory(mutableList: MutableList<CategoryResp.CategoryBean>)
    }

    interface Presenter : IPresenter<View> {
        fun getHomeTabCategory(requestCode:Int,map:Map<String,Any>)
    }

}

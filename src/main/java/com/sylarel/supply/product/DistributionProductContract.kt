/*
 * Declares the screen's two sides. The presenter takes a page request as a code and a parameter
 * map, and the view receives products with a flag that says whether to replace its list.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.ProductBean

interface DistributionProductContract {
    interface View : IView {
        fun setDistribution(datas: List<ProductBean>, clear: Boolean)
    }

    interface Presenter : IPresenter<View> {
        fun getDistributionAction(requestCode: Int, map: Map<String, Any>, clear: Boolean)
    }
}

/*
 * Links the income-detail screen and its presenter: the presenter fetches records, and the view
 * receives them with a flag saying whether to replace the list.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.InComeDetailResp

interface InComeDetailContract {
    interface Presenter : IPresenter<View> {
        fun getInComeList(map: Map<String, Any>, clear: Boolean)
    }

    interface View : IView {
        fun setInComeList(list: MutableList<InComeDetailResp>, clear: Boolean)
    }
}

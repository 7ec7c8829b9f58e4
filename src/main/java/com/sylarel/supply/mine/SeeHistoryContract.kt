/*
 * Declares the visit history exchange: the presenter takes a request map and a clear flag, and the
 * view receives a VisitResp list with that flag.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.VisitResp

interface SeeHistoryContract {
    interface View : IView {
        fun setVisitHistory(history: List<VisitResp>, clear: Boolean)
    }

    interface Presenter : IPresenter<View> {
        fun getVisitHistoryAction(map: Map<String, Any>, clear: Boolean)
    }
}

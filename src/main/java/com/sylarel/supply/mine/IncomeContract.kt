/*
 * Pairs the income screen's view with its presenter. The presenter fetches trading and wallet
 * amounts, each tagged with a request code, and the view receives each result.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.UserAmountResp

interface IncomeContract {

    interface View : IView {

        fun setUserWallerData(waller: UserAmountResp)

        fun setUserTradingData(trading: Long)
    }

    interface Presenter : IPresenter<View> {

        fun getUserTradingAction(requestCode: Int, map: Map<String, Any>)
        fun getUserWallerAction(requestCode: Int, map: Map<String, Any>)

    }

}

/*
 * Declares the contract between this screen's view and presenter: each Presenter call takes a
 * requestCode and a parameter map, and its result comes back through a View callback.
 */
package com.sylarel.supply.home

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.FollowAndHistoryCntResp
import com.sylarel.supply.http.bean.UserInfoResp
import java.util.HashMap

interface MineContract {
    interface View : IView {
        fun setUserInfo(userInfo: UserInfoResp)
        fun setOrderCount(orderCnt: HashMap<String, Int>)
        /**
         * This callback takes no argument, unlike checkHasSettleIn below, which receives the
         * boolean result of Presenter.checkHasSettleIn.
         */
        fun checkSettleIn()
        fun checkHasSettleIn(settleIn: Boolean)
        fun setCollectSum(sum: Int)
        fun setFollowAndHistoryCnt(cnt: FollowAndHistoryCntResp)
    }

    interface Presenter : IPresenter<View> {
        fun getUserInfoAction(requestCode: Int, map: Map<String, Any>)
        fun getOrderCountAction(requestCode: Int, map: Map<String, Any>)
        fun checkHasSettleIn(requestCode: Int, map: Map<String, Any>)
        fun getCollectSum(requestCode: Int, map: Map<String, Any>)
        fun getFollowAndHistoryCntAction(requestCode: Int, map: Map<String, Any>)
    }

}

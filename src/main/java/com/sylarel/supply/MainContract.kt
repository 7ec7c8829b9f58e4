/*
 * Declares the main screen's contract. The presenter makes request-coded calls, each with a
 * parameter map, for the unread push count, an app update check, user info and token registration.
 * The view receives the results through matching callbacks.
 */
package com.sylarel.supply

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.UserInfoResp
import com.sylarel.supply.http.bean.VersionResp

/**
 * 描述  首页View和Presenter接口
 */
interface MainContract {

    interface View : IView {
        fun logoutSuccess()

        fun appUpdate(updateResp: VersionResp)

        fun setUnReadPushMsg(unRead: Int)

        fun getUserInfoSuccess(userInfoResp: UserInfoResp)
    }

    interface Presenter : IPresenter<View> {

        fun getUnReadPushMsg(requestCode: Int, map: Map<String, Any>)

        fun checkAppUpdate(requestCode: Int, map: Map<String, Any>)

        fun getUserInfoAction(requestCode: Int, map: Map<String, Any>)

        fun registerToken(requestCode: Int, map: Map<String, Any>, type: Int)
    }
}

package com.sylarel.supply.mine.account

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.LoginResp

/**
 * Contract of the login screen's WeChat login.
 */
interface LoginContract {

    interface View : IView {
        fun wechatLoginSuccess(resp: LoginResp)

        /**
         * Called with false when the WeChat account has no phone bound yet (code "506").
         */
        fun isWechatRegister(registered: Boolean)
    }

    interface Presenter : IPresenter<View> {
        /**
         * map holds the WeChat profile: wxopenid, headPic and nickname.
         */
        fun doWechatLoginAction(map: Map<String, Any>)
    }
}

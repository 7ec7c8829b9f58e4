/*
 * Pairs the verification page's view and presenter. The presenter sends a message code, checks it
 * and performs quick login, each with a request code and a parameter map. The view offers matching
 * triggers, success callbacks for sending and login, and a step to the password-setting page.
 */
package com.sylarel.supply.mine.account

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.LoginResp
import com.sylarel.supply.http.bean.SendMsgResp

interface ForgetPasswordCheckContract {
    interface Presenter : IPresenter<View> {
        fun sendMsgCode(requestCode: Int, map: Map<String, Any>)
        fun checkMsgCode(requestCode: Int, map: Map<String, Any>)
        fun quickLogin(requestCode: Int, map: Map<String, Any>)
    }

    interface View : IView {
        fun sendMsgCode()
        fun sendMsgSuccess(msgResp: SendMsgResp)
        fun checkMsgCode()
        fun changeCountry()  //获取国家列表
        fun quickLogin()
        fun quickLoginSuccess(loginResp: LoginResp)
        fun goSetPasswordPage()
    }
}

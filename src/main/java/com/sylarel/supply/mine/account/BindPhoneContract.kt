/*
 * Splits phone binding into a view that reacts to clicks and success callbacks and a presenter
 * that sends the code, change-binding and WeChat-login requests with prepared parameter maps.
 */
package com.sylarel.supply.mine.account

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.LoginResp
import com.sylarel.supply.http.bean.SendMsgResp

interface BindPhoneContract {
    interface View : IView {
        fun changeCountry()
        fun sendMessage()
        fun bindPhone()
        fun sendMessageSuccess(msgResp: SendMsgResp)
        fun bindPhoneSuccess()
        fun wechatLoginSuccess(userInfo: LoginResp)
    }

    interface Presenter : IPresenter<View> {
        fun sendMessage(requestCode: Int, map: Map<String, Any>)
        fun bindPhone(requestCode: Int, map: Map<String, Any>)
        fun wechatLogin(map: Map<String, Any>)
    }
}

package com.sylarel.supply.mine.account

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.LoginResp
import com.sylarel.supply.http.bean.SendMsgResp
import com.sylarel.supply.mine.bean.AccountHistoryBean

/**
 * Contract of the SMS-code login: send a code, check it, then log in with it.
 */
interface LoginMobileContract {

    interface View : IView {
        fun sendMsgCode()

        fun sendMsgSuccess(resp: SendMsgResp)

        fun checkMsgCode()

        fun quickLogin()

        fun quickLoginSuccess(resp: LoginResp)

        fun selectCountry()

        fun showHistoryAccount()

        /**
         * needShow true opens the history list; false only prefills the latest account.
         */
        fun setAccountHistory(needShow: Boolean, accounts: ArrayList<AccountHistoryBean>)
    }

    interface Presenter : IPresenter<View> {
        fun sendMsgCode(requestCode: Int, map: Map<String, Any>)

        fun checkMsgCode(requestCode: Int, map: Map<String, Any>)

        fun mobileLogin(requestCode: Int, map: Map<String, Any>)

        fun getAccountHistory(needShow: Boolean)
    }
}

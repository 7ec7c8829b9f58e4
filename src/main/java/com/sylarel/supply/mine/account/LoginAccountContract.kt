/*
 * Declares the login screen's presenter and view pair. The presenter logs in with a mobile number
 * and password and loads saved accounts, and the view receives the login response or the history
 * list along with its needShow flag.
 */
package com.sylarel.supply.mine.account

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.LoginResp
import com.sylarel.supply.mine.bean.AccountHistoryBean
import java.util.ArrayList

interface LoginAccountContract {

    interface Presenter : IPresenter<View> {

        fun doLoginAction(mobile: String, password: String)

        fun getAccountHistory(needShow: Boolean)

    }

    interface View : IView {

        fun loginSuccess(userInfo: LoginResp)

        fun forgetPassword()

        fun doLogin()

        fun setPasswordCanSee()

        fun changeCountry()

        fun showHistoryAccount()

        fun setAccountHistory(needShow: Boolean, accounts: ArrayList<AccountHistoryBean>)

    }
}

/*
 * Drives a login screen: it sends the entered credentials to a remote login call, reads saved
 * account history from Hawk, and turns clicks into view actions. Each data operation launches a
 * coroutine in mScope on a background context, then switches to the UI context before calling the
 * view. Every view call goes through mView?, so it is skipped when no view is attached.
 */
package com.sylarel.supply.mine.account

import com.sylarel.supply.R
import android.view.View
import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.mine.bean.AccountHistoryBean
import com.orhanobut.hawk.Hawk
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginAccountPresenter : BasePresenter<LoginAccountContract.View>(),
    LoginAccountContract.Presenter, View.OnClickListener {
    override fun doLoginAction(mobile: String, password: String) {
        // Requests are built from these two keys only, so renaming a key changes what accountLogin
        // receives.
        val map = HashMap<String, String>()
        map["loginName"] = mobile
        map["inputPass"] = password
        mScope.launch(AppExecutors.networkContext) {
            try {
                val response =
                    RetrofitSingleton.instant.accountLogin(map).await()
                // A failed login does not throw here, so it goes to getDataFailed rather than
                // networkError.
                if (response.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.loginSuccess(response.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(0, response.code, response.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception is reported as networkError(0), including one thrown by await, and
                // the server's code and message are not passed on.
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(0)
                }
            }
        }
    }

    override fun getAccountHistory(needShow: Boolean) {
        // This list keeps duplicates; it is a plain copy of the stored history, empty when nothing
        // is stored.
        val accounts = arrayListOf<AccountHistoryBean>()
        mScope.launch(AppExecutors.ioContext) {
            val accountHistoryList =
                Hawk.get("login_account_history", arrayListOf<AccountHistoryBean>())
            accountHistoryList.forEach {
                accounts.add(it)
            }
            withContext(AppExecutors.uiContext) {
                mView?.setAccountHistory(needShow, accounts)
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view or an id not listed here does nothing.
        when (v?.id) {
            R.id.tv_country_code -> mView?.changeCountry()
            R.id.iv_account_more -> mView?.showHistoryAccount()
            R.id.tv_login -> mView?.doLogin()
            R.id.iv_hidden_passwd -> mView?.setPasswordCanSee()
            R.id.tv_forget -> mView?.forgetPassword()
        }
    }
}

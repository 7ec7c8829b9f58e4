/*
 * Presenter for mobile login: it requests and verifies SMS codes, logs in, loads saved account
 * history and maps clicks to view actions. Each network method launches on mScope in the network
 * context, awaits a RetrofitSingleton call, then switches to the UI context to hand the view
 * either the success data, a failure with the server code and message, or networkError. Every view
 * call goes through mView?, so results are dropped when no view is attached. The caller's
 * requestCode is passed back unchanged on both failure paths, so the view can tell which request
 * failed.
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

class LoginMobilePresenter : BasePresenter<LoginMobileContract.View>(), LoginMobileContract.Presenter,
    View.OnClickListener {


    /**
     * On success baseData.data goes to sendMsgSuccess; on a failed response the view gets the
     * server's code and message.
     */
    override fun sendMsgCode(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val baseData = RetrofitSingleton.instant.getMsgCodeAction(map).await()
                if (baseData.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.sendMsgSuccess(baseData.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failure whose msg is null still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(requestCode, baseData.code, baseData.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                // Any Exception raised while the call is made or awaited is reported as
                // networkError, which carries only the requestCode and no server code or message.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }

    /**
     * A successful check hands no data to the view; it only triggers quickLogin.
     */
    override fun checkMsgCode(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val baseData = RetrofitSingleton.instant.checkMsgCodeAction(map).await()
                if (baseData.success) {
                    withContext(AppExecutors.uiContext) { mView?.quickLogin() }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, baseData.code, baseData.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }

    /**
     * On success the login result in baseData.data is passed to quickLoginSuccess.
     */
    override fun mobileLogin(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val baseData = RetrofitSingleton.instant.mobileLogin(map).await()
                if (baseData.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.quickLoginSuccess(baseData.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, baseData.code, baseData.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }

    /**
     * needShow is not used here; it is forwarded unchanged to setAccountHistory.
     */
    override fun getAccountHistory(needShow: Boolean) {
        var accounts = arrayListOf<AccountHistoryBean>()
        mScope.launch(AppExecutors.ioContext) {
            // Reads on the io context; when the key is absent the empty default list is returned,
            // so the view receives an empty list rather than null.
            var list = Hawk.get("login_mobile_history", arrayListOf<AccountHistoryBean>())
            // Entries are copied into accounts, so the view receives that list rather than the one
            // returned by Hawk.
            list.forEach {
                accounts.add(it)
            }
            withContext(AppExecutors.uiContext) {
                mView?.setAccountHistory(needShow, accounts)
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view yields a null id, which matches no branch, and ids not listed are ignored.
        when (v?.id) {
            R.id.tv_send -> {
                mView?.sendMsgCode()
            }
            R.id.tv_country_code -> {
                mView?.selectCountry()
            }
            R.id.tv_ok -> {
                mView?.checkMsgCode()
            }
            R.id.iv_account_more -> {
                mView?.showHistoryAccount()
            }
        }
    }
}

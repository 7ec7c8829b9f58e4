/*
 * Runs the network calls behind a phone-binding screen: requesting a message code, binding the
 * phone and logging in with WeChat. Each call is launched in mScope on the network context and
 * awaits a Retrofit response. It then switches to the UI context to report one of three outcomes
 * to the view: success, a server failure with its code and message, or a network error. Because
 * every view call goes through mView?, results that arrive once mView is null are dropped. The
 * same class is the click listener for the confirm, send and country-code controls, and hands each
 * click back to the view.
 */
package com.sylarel.supply.mine.account

import com.sylarel.supply.R
import android.view.View

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BindPhonePresenter : BasePresenter<BindPhoneContract.View>(), BindPhoneContract.Presenter,
        View.OnClickListener {
    override fun sendMessage(requestCode: Int, map: Map<String, Any>) {
        // The requestCode is passed through unchanged to getDataFailed and networkError, so the
        // view can tell which request failed.
        mScope.launch(AppExecutors.networkContext) {
            try {
                // Any exception thrown by the call or by await lands in the catch block and is
                // reported only as networkError.
                val data = RetrofitSingleton.instant.getMsgCodeAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.sendMessageSuccess(data.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failure with a null msg still reaches the view, with an empty message,
                        // so its loading state is cleared.
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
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

    override fun bindPhone(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.changeBindPhoneAction(map).await()
                // Unlike sendMessage, success here passes no payload to the view.
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.bindPhoneSuccess()
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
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
     * There is no requestCode parameter, so failures and network errors from this call are
     * reported with 0.
     */
    override fun wechatLogin(map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.wechatLogin(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.wechatLoginSuccess(data.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(0, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(0)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view, or an id other than these three, matches no branch and does nothing.
        when (v?.id) {
            R.id.tv_ok -> {
                mView?.bindPhone()
            }
            R.id.tv_send -> {
                mView?.sendMessage()
            }
            R.id.tv_country_code -> {
                mView?.changeCountry()
            }
        }
    }
}

/*
 * Sends a WeChat login request off the UI thread and reports exactly one outcome to the view on
 * the UI context: the returned data on success, isWechatRegister(false) for code "506",
 * getDataFailed for other failures, or networkError on an exception.
 */
package com.sylarel.supply.mine.account

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginPresenter  : BasePresenter<LoginContract.View>(), LoginContract.Presenter {

    override fun doWechatLoginAction(map: Map<String, Any>) {
        // The awaited request runs on the network context, and every view call below switches back
        // to the UI context first; mView?. skips the call when no view is attached.
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.wechatLogin(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.wechatLoginSuccess(data.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // "506": the WeChat account is not registered yet
                        if (data.code == "506") {
                            mView?.isWechatRegister(false)
                        } else {
                            // A failure with a null msg still reaches the view, with an empty message.
                            mView?.getDataFailed(0, data.code, data.msg ?: "")
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception thrown in the try block reaches this catch, including a failed
                // request, and is reported as networkError(0).
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(0)
                }
            }
        }
    }
}

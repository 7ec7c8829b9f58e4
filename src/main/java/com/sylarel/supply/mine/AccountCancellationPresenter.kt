/*
 * Runs the account cancellation screen's two network requests: sending a verification code and
 * cancelling the account. Each request runs in mScope on AppExecutors.networkContext and awaits
 * the response, then switches to uiContext before calling mView, which may be null. A success
 * flag, a server failure with code and message, or a thrown exception each reach the view through
 * its own callback. Button clicks are routed to the view's own methods by view id.
 */
package com.sylarel.supply.mine

import android.view.View
import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.R
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountCancellationPresenter : BasePresenter<AccountCancellationContract.View>(), AccountCancellationContract.Presenter, View.OnClickListener {

    /**
     * requestCode is not sent to the server; it is handed back unchanged to getDataFailed or
     * networkError so the view can tell which call failed.
     */
    override fun sendMsgCode(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getMsgCodeAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.sendMsgSuccess(data.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response whose msg is null still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                // Any exception from the request or await is reported as networkError, never as
                // getDataFailed.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }

    override fun sendAccountCancellationRequest(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.accountCancellationAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        // Only the success flag is used here; the response data is not passed to
                        // the view.
                        mView?.cancellation()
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

    override fun onClick(v: View?) {
        // A null view, or an id that matches no branch, does nothing.
        when (v?.id) {
            R.id.btn_cancellation -> {
                mView?.run {
                    doAccountCancellationAction()
                }
            }
            R.id.tv_send -> {
                mView?.run {
                    sendMsgCode()
                }
            }
            R.id.tv_mobile -> {
            }
        }
    }

}

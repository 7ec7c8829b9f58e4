/*
 * Runs the network steps of a verification-code check and quick login, reporting each outcome back
 * to the view. Each request method launches on mScope with the network context, awaits a
 * RetrofitSingleton call, then switches to the UI context to report success, a server failure with
 * its code and message, or a network error. requestCode is passed through unchanged so the view
 * can tell which call failed. Clicks on three views only notify the view and start no request.
 */
package com.sylarel.supply.mine.account

import android.view.View
import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.R
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ForgetPasswordCheckPresenter : BasePresenter<ForgetPasswordCheckContract.View>(), ForgetPasswordCheckContract.Presenter, View.OnClickListener {

    override fun sendMsgCode(requestCode: Int, map: Map<String, Any>) {
        // The request runs off the UI thread, and every view callback is wrapped in
        // withContext(uiContext) because Android views must be touched on the main thread.
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getMsgCodeAction(map).await()
                if (data.success) {
                    // If mView is null when the response arrives, the result is simply dropped.
                    withContext(AppExecutors.uiContext) { mView?.sendMsgSuccess(data.data) }
                } else {
                    // A failed response with a null msg still reaches getDataFailed, with an empty
                    // message.
                    withContext(AppExecutors.uiContext) { mView?.getDataFailed(requestCode, data.code, data.msg ?: "") }
                }
            } catch (e: Exception) {
                // Any exception, such as a failed await, goes to networkError rather than
                // getDataFailed.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }
    }

    override fun checkMsgCode(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.checkMsgCodeAction(map).await()
                if (data.success) {
                    // On success quickLogin() receives no response data.
                    withContext(AppExecutors.uiContext) { mView?.quickLogin() }
                } else {
                    withContext(AppExecutors.uiContext) { mView?.getDataFailed(requestCode, data.code, data.msg ?: "") }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }
    }

    override fun quickLogin(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.mobileLogin(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) { mView?.quickLoginSuccess(data.data) }
                } else {
                    withContext(AppExecutors.uiContext) { mView?.getDataFailed(requestCode, data.code, data.msg ?: "") }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }
    }

    /**
     * A null view or an unlisted id matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tv_send -> mView?.sendMsgCode()
            R.id.tv_ok -> mView?.checkMsgCode()
            R.id.tv_country_code -> mView?.changeCountry()
        }
    }
}

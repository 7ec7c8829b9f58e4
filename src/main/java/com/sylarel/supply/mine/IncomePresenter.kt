/*
 * Fetches a user's wallet amount and trading order amount and hands the results to the view. Each
 * request launches on mScope in the network context, awaits the Retrofit call, then switches to
 * the UI context to deliver data, a failure, or a network error. The caller's requestCode is
 * echoed back on failure paths so the view can tell requests apart.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IncomePresenter : BasePresenter<IncomeContract.View>(), IncomeContract.Presenter {

    override fun getUserWallerAction(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val baseData = RetrofitSingleton.instant.getUserWallerAmountAction(map).await()
                // The server's success flag, not the HTTP result, picks between the data callback
                // and getDataFailed.
                if (baseData.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setUserWallerData(baseData.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(requestCode, baseData.code, msg = baseData.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                // Any exception, including one thrown by await, reports only requestCode, with no
                // server code or message.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }

    }

    /**
     * Same flow as the wallet request, but it targets the trading order amount endpoint and
     * setUserTradingData.
     */
    override fun getUserTradingAction(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val baseData = RetrofitSingleton.instant.getUserTradingOrderAmountAction(map).await()
                if (baseData.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setUserTradingData(baseData.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, baseData.code, msg = baseData.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }
    }
}

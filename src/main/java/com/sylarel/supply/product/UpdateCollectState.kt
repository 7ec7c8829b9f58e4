/*
 * Sends a collect-state update and awaits the response on the caller's coroutine context. It then
 * switches to the UI context to report success, a failed result with its code and message, or a
 * network error for any exception. When mView is null, the outcome is not reported.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.withContext

suspend fun ProductDetailPresenter.updateCollectState(map: Map<String, Any?>, requestCode: Int) {
    try {
        // Any exception thrown while the call is made or awaited is reported as a network error.
        val result = RetrofitSingleton.instant.updateCollectAction(map).await()
        if (result.success) {
            withContext(AppExecutors.uiContext) {
                mView?.setAddCollect()
            }
        } else {
            withContext(AppExecutors.uiContext) {
                // A failed result without a message is reported with an empty one.
                mView?.getDataFailed(requestCode, result.code, result.msg ?: "")
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(AppExecutors.uiContext) {
            mView?.networkError(requestCode)
        }
    }
}

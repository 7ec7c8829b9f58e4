/*
 * Fetches the latest order push message on the network context and hands each outcome to the view
 * on the UI context, tagging failures with the caller's requestCode.
 */
package com.sylarel.supply.home

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MessagePresenter : BasePresenter<MessageContract.View>(), MessageContract.Presenter {
    override fun getLastOrderMessage(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getOrderPushMessageAction(map).await()
                if (data.success) {
                    // The safe call on mView skips the update when no view is attached by the time
                    // the response arrives.
                    withContext(AppExecutors.uiContext) {
                        mView?.setLastOrderMessage(data.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                // Exceptions from the request, from await, or from the view callbacks inside the
                // try all end here and are reported as a network error.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }


}

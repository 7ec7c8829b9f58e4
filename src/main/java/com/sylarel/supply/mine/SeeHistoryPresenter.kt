/*
 * Loads visit history on the network context and reports the result to the attached view on the UI
 * context. A successful response goes to setVisitHistory with the caller's clear flag, an
 * unsuccessful one goes to getDataFailed with its code, and any thrown exception goes to
 * networkError.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeeHistoryPresenter : BasePresenter<SeeHistoryContract.View>(), SeeHistoryContract.Presenter {
    override fun getVisitHistoryAction(map: Map<String, Any>, clear: Boolean) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getVisitListAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setVisitHistory(data.data, clear)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(0, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown while the view handles the success result are caught here too,
                // since that call also runs inside the try.
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(0)
                }
            }
        }
    }
}

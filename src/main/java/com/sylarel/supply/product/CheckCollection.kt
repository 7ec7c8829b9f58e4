/*
 * Asks whether the product is collected and reports the result on the UI context. A successful
 * response passes its Boolean to the view as the collection state, and an unsuccessful one reports
 * a data failure. Any exception from the request or the await becomes a network error for the
 * given request code. Nothing is shown when no view is attached.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.mallbase.http.bean.BaseData
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.withContext

internal suspend fun ProductDetailPresenter.runCheckCollection(
    map: Map<String, Any?>,
    requestCode: Int
) {
    try {
        // The await suspends until the response arrives, and a failure thrown here skips both
        // branches.
        val data = RetrofitSingleton.instant.getCollectStateAction(map).await()
        if (data.success) {
            withContext(AppExecutors.getUiContext()) {
                onCheckCollectionSuccess(data)
            }
        } else {
            withContext(AppExecutors.getUiContext()) {
                onCheckCollectionFailed(data)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(AppExecutors.getUiContext()) {
            mView?.networkError(requestCode)
        }
    }

}

private fun ProductDetailPresenter.onCheckCollectionSuccess(data: BaseData<Boolean>) {
    mView?.setCollectionState(data.data)
}

/**
 * No request code reaches this callback, so the failure is reported with 0.
 */
private fun ProductDetailPresenter.onCheckCollectionFailed(data: BaseData<Boolean>) {
    mView?.getDataFailed(0, data.code, data.msg ?: "")
}

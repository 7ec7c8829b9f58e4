package com.sylarel.supply.product

import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.withContext

/**
 * Runs off the UI thread; every view callback is switched back to the UI context, and any request
 * or parse exception becomes a network error tagged with requestCode.
 */
private suspend fun ProductDetailPresenter.runCheckCollection(
    map: MutableMap<String, Any?>,
    requestCode: Int
) {
    try {
        val data = RetrofitSingleton.getInstant().getCollectStateAction(map).await()
        // A reply that arrives but reports failure goes to onCheckCollectionFailed, not
        // networkError.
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

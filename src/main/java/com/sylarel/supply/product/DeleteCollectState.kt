/*
 * Sends the collect-update request and tells the view, on the UI context, that the collection was
 * removed. It reports a failure when the response is unsuccessful and a network error when the
 * request throws.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.withContext

internal suspend fun ProductDetailPresenter.deleteCollectState(
    map: Map<String, Any?>,
    requestCode: Int
) {
    try {
        val data = RetrofitSingleton.instant.updateCollectAction(map).await()
        if (data.success) {
            withContext(AppExecutors.getUiContext()) {
                mView?.setDelCollect()
            }
        } else {
            withContext(AppExecutors.getUiContext()) {
                // An unsuccessful response with a null msg reports nothing to the view.
                data.msg?.apply {
                    mView?.getDataFailed(requestCode, data.code, this)
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(AppExecutors.getUiContext()) {
            mView?.networkError(requestCode)
        }
    }

}

/*
 * Fetches a list of collected products for a view and removes entries from it. Each action starts
 * a coroutine in mScope on the network context, waits for a Retrofit call, then switches to the UI
 * context to report to mView. A response marked success goes to a success callback and any other
 * response goes to getDataFailed with its code. A thrown exception goes to networkError, and every
 * callback carries the caller's requestCode.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CollectionPresenter : BasePresenter<CollectionContract.View>(), CollectionContract.Presenter {
    override fun getCollectionAction(requestCode: Int, map: Map<String, Any>, clear: Boolean) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                // await suspends this coroutine until the call ends; a failed call throws here and
                // is handled by the catch below.
                val collectionEntity = RetrofitSingleton.instant.getCollectProductListAction(map).await()
                if (collectionEntity.success) {
                    withContext(AppExecutors.uiContext) {
                        // The clear flag is passed through unchanged for the view to act on.
                        mView?.setCollectProducts(collectionEntity.data, clear)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(requestCode, collectionEntity.code, collectionEntity.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    // The safe call skips the callback if mView is null when the request ends.
                    mView?.networkError(requestCode)
                }
            }
        }
    }

    override fun deleteCollectionAction(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                // Removal uses updateCollectAction with the caller's map, and on success only the
                // success flag is read.
                val entity = RetrofitSingleton.instant.updateCollectAction(map).await()
                if (entity.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.deleteSuccess()
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, entity.code, entity.msg ?: "")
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
}

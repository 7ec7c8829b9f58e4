/*
 * Runs keyword and category searches on the network context and reports each result to the view on
 * the UI context. Both methods share one flow: await the Retrofit call, send the list to
 * setSearchList on success, send the server code and message to getDataFailed otherwise, and call
 * networkError if anything throws. requestCode and clear pass through unchanged, so the view can
 * match replies to requests.
 */
package com.sylarel.supply.search

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchResultPresenter : BasePresenter<SearchResultContract.View>(), SearchResultContract.Presenter {

    override fun getSearchAction(requestCode: Int, map: Map<String, Any>, clear: Boolean) {
        // Switching to uiContext before each mView call keeps view updates off the network thread,
        // and the safe call drops the result if the view is gone.
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant
                        .searchByKeywordAction(map)
                        .await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setSearchList(requestCode, data.data.list, clear)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches getDataFailed, with an
                        // empty message.
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception, not only connection loss, ends up here.
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }
    }

    /**
     * Same flow as getSearchAction, but against the category endpoint.
     */
    override fun getCategorySearchAction(requestCode: Int, map: Map<String, Any>, clear: Boolean) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant
                        .searchByCategoryAction(map)
                        .await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setSearchList(requestCode, data.data.list, clear)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }
    }
}

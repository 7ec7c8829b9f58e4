/*
 * Runs two shop-follow network calls for a view: loading the followed-shop list and sending a
 * follow operation. Each awaits its Retrofit call on the network context, then switches to the UI
 * context before calling mView, and skips the call when mView is null. Success, server failure and
 * thrown exceptions go to separate view callbacks, and requestCode is passed back on failures.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FollowedShopPresenter : BasePresenter<FollowedShopContract.View>(), FollowedShopContract.Presenter {
    override fun getFollowedShop(requestCode: Int, map: Map<String, Any>, clear: Boolean) {
        // The request is awaited off the UI thread, so each view callback below needs its own
        // withContext(uiContext).
        mScope.launch (AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getShopFollowListAction(
                    map
                ).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext){
                        mView?.run {
                            // clear is passed through unchanged, so the view decides whether the
                            // list is replaced or extended.
                            addFollowedShops(data.data, clear)
                        }
                    }
                } else {
                    withContext(AppExecutors.uiContext){
                        // A failed response with a null msg still reaches the view, with an empty
                        // message.
                        mView?.run { getDataFailed(requestCode, data.code, data.msg ?: "") }
                    }
                }
            } catch (e: Exception) {
                // Any exception inside the try goes to networkError, including one thrown by a
                // view callback.
                withContext(AppExecutors.uiContext) {
                    mView?.run { networkError(requestCode) }
                }
            }
        }
    }

    override fun operationShop(requestCode: Int, map: Map<String, Any>) {
        mScope.launch (AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getShopFollowOperationAction(
                    map
                ).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext){
                        // Only the success flag is read, and deleteShop receives no response data.
                        mView?.run { deleteShop() }
                    }
                } else {
                    withContext(AppExecutors.uiContext){
                        mView?.run { getDataFailed(requestCode, data.code, data.msg ?: "") }
                    }
                }
            } catch (e: Exception) {
                withContext(AppExecutors.uiContext) {
                    mView?.run { networkError(requestCode) }
                }
            }
        }
    }


}

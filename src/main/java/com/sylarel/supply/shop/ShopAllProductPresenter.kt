/*
 * Fetches a shop's product list on the network context and hands the outcome to the attached view
 * on the UI context. A successful response delivers its list with the caller's clear flag. A
 * failed one reports the request code, response code and message. A thrown exception prints its
 * stack trace and reports a network error with the request code.
 */
package com.sylarel.supply.shop

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShopAllProductPresenter : BasePresenter<ShopAllProductContract.View>(), ShopAllProductContract.Presenter {

    override fun getRecommendListAction(requestCode: Int, map: Map<String, Any>, clear: Boolean) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            try {
                // await suspends on the network context; an exception from the call or from
                // reading the response falls into the catch below.
                val response = RetrofitSingleton.instant.getShopProductListAction(map).await()
                if (response.success) {
                    withContext(AppExecutors.uiContext) {
                        // clear is forwarded unchanged, so replace-or-append is decided by the
                        // caller, not here.
                        mView?.setRecommendList(response.data.list, clear)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null message still reaches the view, with an
                        // empty one.
                        mView?.getDataFailed(requestCode, response.code, response.msg ?: "")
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

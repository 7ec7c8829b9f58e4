/*
 * Loads the shop's product list for ShopHomeFragment by running the request in a coroutine on the
 * network context and handing each outcome back on the UI context. A successful response passes
 * its list along with the caller's clear flag. An unsuccessful one reports its code and message,
 * and any thrown exception becomes a network error. All three outcomes carry the caller's
 * requestCode.
 */
package com.sylarel.supply.shop

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShopHomePresenter : BasePresenter<ShopHomeContract.View>(), ShopHomeContract.Presenter {

    override fun getRecommendList(requestCode: Int, map: Map<String, Any>, clear: Boolean) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            try {
                val data = RetrofitSingleton.instant.getShopProductListAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        // mView is null-checked, so a result arriving after the view is gone is
                        // dropped.
                        mView?.setRecommendList(data.data.list, clear)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failure with a null msg reaches the view with an empty message.
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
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

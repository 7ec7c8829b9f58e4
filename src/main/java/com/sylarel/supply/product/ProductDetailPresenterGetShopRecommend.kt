/*
 * Fetches shop-recommended products as a suspend extension on ProductDetailPresenter and hands the
 * outcome to the view on AppExecutors.uiContext. On success it passes the product list, on a
 * failed body its code and message, and on any thrown exception a network error for requestCode.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.mallbase.http.bean.BaseData
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.http.bean.ProductList
import kotlinx.coroutines.withContext

suspend fun ProductDetailPresenter.getShopRecommend(map: Map<String, String>, requestCode: Int) {
    try {
        val body = RetrofitSingleton.instant.getShopProductListAction(map).await()
        if (body.success) {
            withContext(AppExecutors.uiContext) {
                showShopRecommend(body)
            }
        } else {
            withContext(AppExecutors.uiContext) {
                // A failed response with a null msg reaches the view with an empty message.
                mView?.getDataFailed(requestCode, body.code, body.msg ?: "")
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(AppExecutors.uiContext) {
            mView?.networkError(requestCode)
        }
    }
}

private fun ProductDetailPresenter.showShopRecommend(body: BaseData<ProductList>) {
    // Every view call is skipped when mView is null, so a detached view simply drops the result.
    mView?.setShopRecommend(body.data.list)
}

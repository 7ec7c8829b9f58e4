/*
 * Fetches the shop's product count and sends the outcome to a success, failure or network-error
 * handler, each run inside AppExecutors.uiContext. Unlike the product-detail flow, the failure
 * handler also receives resultData so it can report the server's code and message. presenter and
 * requestCode are internal for the handlers.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.withContext

class GetShopProductCntCoroutine(internal val presenter: ProductDetailPresenter, private val map: Map<String, Any?>, internal val requestCode: Int) {
    suspend operator fun invoke() {
        try {
            // Any exception from building the request or from await goes to the network-error
            // branch.
            val resultData = RetrofitSingleton.instant.getShopProductCntAction(map).await()
            if (resultData.success) {
                withContext(AppExecutors.uiContext) { ShopProductCntSuccess(this@GetShopProductCntCoroutine, resultData).invoke() }
            } else {
                withContext(AppExecutors.uiContext) { ShopProductCntFailure(this@GetShopProductCntCoroutine, resultData).invoke() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            withContext(AppExecutors.uiContext) { ShopProductCntNetworkError(this@GetShopProductCntCoroutine).invoke() }
        }

    }
}

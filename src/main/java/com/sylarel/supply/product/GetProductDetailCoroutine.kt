/*
 * Fetches product detail with the given request map and sends the outcome to one of three
 * handlers, each run inside AppExecutors.uiContext: success when the result's success flag is set,
 * failure when it is not, and network error when the call throws. The handlers read presenter and
 * requestCode, which is why both are internal.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.withContext

class GetProductDetailCoroutine(internal val presenter: ProductDetailPresenter, private val map: Map<String, Any?>, internal val requestCode: Int) {
    suspend operator fun invoke() {
        try {
            // Any exception from building the request or from await lands in the catch below.
            val resultData = RetrofitSingleton.instant.getProductDetailAction(map).await()
            if (resultData.success) {
                withContext(AppExecutors.uiContext) { GetProductDetailSuccess(this@GetProductDetailCoroutine, resultData).invoke() }
            } else {
                withContext(AppExecutors.uiContext) { GetProductDetailFailure(this@GetProductDetailCoroutine).invoke() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            withContext(AppExecutors.uiContext) { GetProductDetailNetworkError(this@GetProductDetailCoroutine).invoke() }

        }
    }
}

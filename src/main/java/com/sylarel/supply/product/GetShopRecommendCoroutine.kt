package com.sylarel.supply.product

import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.withContext

/**
 * Loads the shop's recommended products for the product page; like the shop product count, the
 * outcome reaches the view on AppExecutors.uiContext.
 */
class GetShopRecommendCoroutine(internal val presenter: ProductDetailPresenter, private val map: Map<String, Any?>, internal val requestCode: Int) {
    suspend operator fun invoke() {
        try {
            val resultData = RetrofitSingleton.instant.getShopProductListAction(map).await()
            if (resultData.success) {
                withContext(AppExecutors.uiContext) { ShopRecommendSuccess(this@GetShopRecommendCoroutine, resultData).invoke() }
            } else {
                withContext(AppExecutors.uiContext) {
                    // A failure without msg is reported with an empty message.
                    presenter.mView?.getDataFailed(requestCode, resultData.code, resultData.msg ?: "")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            withContext(AppExecutors.uiContext) { presenter.mView?.networkError(requestCode) }
        }
    }
}

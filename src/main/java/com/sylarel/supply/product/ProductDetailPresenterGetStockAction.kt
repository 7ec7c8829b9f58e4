/*
 * Requests stock counts for a product's attributes and delivers them to the presenter's view on
 * AppExecutors.uiContext, passing isDefault through unchanged. Failed responses and thrown
 * exceptions are reported under the caller's requestCode.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.http.bean.ProductFeatureResp
import kotlinx.coroutines.withContext

suspend fun ProductDetailPresenter.getStockAction(map: Map<String, Any?>, isDefault: Boolean, requestCode: Int) {
    try {
        val body = RetrofitSingleton.instant.getProductStockAction(map).await()
        if (body.success) {
            withContext(AppExecutors.uiContext) {
                body.data?.let {
                    mView?.setAttributeStockCount(it, isDefault)
                } ?: kotlin.run {
                    // A successful response with null data still updates the view, using a default
                    // ProductFeatureResp, so the view is never handed null.
                    mView?.setAttributeStockCount(ProductFeatureResp(), isDefault)
                }

            }
        } else {
            withContext(AppExecutors.uiContext) {
                // If msg is null the failure is reported with an empty message.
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

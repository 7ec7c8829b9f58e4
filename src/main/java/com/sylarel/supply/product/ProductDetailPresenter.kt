/*
 * Turns each product-detail view request into a coroutine launched in mScope on
 * AppExecutors.networkContext. Most requests go to separate helpers: coroutine classes invoked
 * with the presenter, map and requestCode, or same-named functions taking the map first. Those
 * helpers report back to the view themselves. Only addVisitAction and addCart call
 * RetrofitSingleton directly, and addCart switches to AppExecutors.uiContext before touching
 * mView. Every view call goes through mView?, so nothing is reported while no view is set.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductDetailPresenter : BasePresenter<ProductDetailContract.View>(), ProductDetailContract.Presenter {
    /**
     * The result is discarded and requestCode is unused, so a failed visit record is only printed
     * and never reaches the view.
     */
    override fun addVisitAction(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            try {
                RetrofitSingleton.instant
                        .sendAddVisitAction(map)
                        .await()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    override fun getProductDetail(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            // The request, and the view callbacks that follow, are handled by
            // GetProductDetailCoroutine; this method only picks the dispatcher.
            GetProductDetailCoroutine(this@ProductDetailPresenter, map, requestCode)()
        }
    }

    override fun updateCollectState(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            // With the map first, this call resolves to a helper and not to this override, whose
            // parameters come in the other order, so it does not recurse.
            updateCollectState(map, requestCode)
        }
    }

    override fun deleteCollectState(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            deleteCollectState(map, requestCode)
        }
    }

    override fun checkCollection(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            runCheckCollection(map, requestCode)
        }
    }

    override fun getShopProductCnt(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            GetShopProductCntCoroutine(this@ProductDetailPresenter, map, requestCode)()
        }
    }

    override fun getShopRecommend(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            GetShopRecommendCoroutine(this@ProductDetailPresenter, map, requestCode)()
        }
    }

    override fun addCart(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            try {
                val result = RetrofitSingleton.instant
                        .addCartAction(map)
                        .await()
                // Only success picks the branch; code and msg are read only on failure.
                if (result.success) {
                    withContext(AppExecutors.uiContext) { mView?.addCartSuccess() }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failure with no msg reaches the view with an empty message.
                        mView?.getDataFailed(requestCode, result.code, result.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                // Any exception from sending or awaiting leads to networkError rather than
                // getDataFailed, so transport failures and server refusals reach the view through
                // different callbacks.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }
    }

    /**
     * isDefault is passed through unchanged to the getStockAction extension.
     */
    override fun getStockAction(requestCode: Int, map: Map<String, Any>, isDefault: Boolean) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            // As with the collect calls, putting the map first selects the three-argument helper
            // rather than this override.
            getStockAction(map, isDefault, requestCode)
        }
    }


}

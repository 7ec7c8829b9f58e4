package com.sylarel.supply.product

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each call launches its own coroutine in mScope on the network context, and view callbacks switch
 * to the UI context, so mView is touched only there and may be null by then.
 */
class ProductDetailPresenter : BasePresenter<ProductDetailContract.View>(), ProductDetailContract.Presenter {
    /**
     * Fire-and-forget visit tracking: failures are only printed and never reach the view, so
     * requestCode is unused here.
     */
    override fun addVisitAction(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            try {
                RetrofitSingleton.getInstant()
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
            // getProductDetailBlock; this method only picks the dispatcher.
            getProductDetailBlock(map, requestCode)
        }
    }

    override fun updateCollectState(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            updateCollectStateBlock(map, requestCode)
        }
    }

    override fun deleteCollectState(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            deleteCollectStateBlock(map, requestCode)
        }
    }

    override fun checkCollection(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            try {
                val result = RetrofitSingleton.getInstant()
                        .checkCollectionAction(map)
                        .await()
                if (result.success) {
                    withContext(AppExecutors.uiContext) { mView?.setCollectionState(result.data) }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed result with a null msg is dropped silently, so the view gets no
                        // callback at all in that case.
                        result.msg?.let { mView?.getDataFailed(requestCode, result.code, it) }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception, including a network or parse failure thrown by await, is reported
                // as networkError with the caller's requestCode.
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }
    }

    override fun getShopProductCnt(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            getShopProductCntBlock(map, requestCode)
        }
    }

    override fun getShopRecommend(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            getShopRecommendBlock(map, requestCode)
        }
    }

    override fun addCart(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            try {
                val result = RetrofitSingleton.getInstant()
                        .addCartAction(map)
                        .await()
                if (result.success) {
                    withContext(AppExecutors.uiContext) { mView?.addCartSuccess() }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // As in checkCollection, a failure with no msg produces no view callback.
                        result.msg?.let { mView?.getDataFailed(requestCode, result.code, it) }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }
    }

    /**
     * isCache is passed through unchanged to getStockActionBlock.
     */
    override fun getStockAction(requestCode: Int, map: Map<String, Any>, isCache: Boolean) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            getStockActionBlock(map, isCache, requestCode)
        }
    }


}

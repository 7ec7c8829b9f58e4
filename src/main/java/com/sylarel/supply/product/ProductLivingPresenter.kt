/*
 * Fetches paged living products and banner lists for a view, running each request on the network
 * context and returning results on the UI context. Each method launches a coroutine in mScope,
 * awaits the Retrofit call, then passes the data to the view when success is true, or reports
 * getDataFailed with the caller's requestCode. Any exception goes to networkError with that same
 * requestCode. Calls go through mView?, so results are dropped while no view is attached.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductLivingPresenter : BasePresenter<ProductLivingContract.View>(), ProductLivingContract.Presenter {

    //生活用品分页查询
    override fun getLivingProductAction(requestCode: Int, map: Map<String, Any?>, clear: Boolean) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                // await suspends this coroutine off the UI thread; a thrown error skips straight
                // to the catch block below.
                val data = RetrofitSingleton.instant.getLivingProductsAction(map).await()
                withContext(AppExecutors.uiContext) {
                    if (data.success) {
                        // clear is forwarded unchanged, so the presenter keeps no paging state of
                        // its own.
                        mView?.setLivingProducts(data.data, clear)
                    } else {
                        // A failed response with a null msg still reaches the view, with an empty
                        // message, so any loading state it shows ends.
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }

    //轮播图接口
    override fun getBannerAction(requestCode: Int, map: Map<String, Any?>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getBannerListAction(map).await()
                withContext(AppExecutors.uiContext) {
                    if (data.success) {
                        mView?.setBannerList(data.data)
                    } else {
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }
}

package com.sylarel.supply.shop

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.http.bean.ProductList
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShopAllProductPresenter : BasePresenter<ShopAllProductContract.View>(), ShopAllProductContract.Presenter {

    override fun getRecommendListAction(requestCode: Int, map: Map<String, Any>, clear: Boolean) {
        // Runs the request on the network context and switches to the UI context before every view
        // call, so the view is only touched on the UI thread.
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            try {
                val response = RetrofitSingleton.instant.getShopProductListAction(map).await()
                if (response.success) {
                    val data = response.data
                    withContext(AppExecutors.uiContext) {
                        // The payload is cast to ProductList without a check; a different type
                        // lands in the catch below and is reported as a network error.
                        mView?.setRecommendList((data as ProductList).list, clear)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null message still reaches the view, with an
                        // empty one.
                        (response.msg ?: "").let {
                            mView?.getDataFailed(requestCode, response.code, it)
                        }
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

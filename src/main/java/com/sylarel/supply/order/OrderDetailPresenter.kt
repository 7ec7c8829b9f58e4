package com.sylarel.supply.order

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderDetailPresenter : BasePresenter<OrderDetailContract.View>(), OrderDetailContract.Presenter {

    override fun getOrderDetail(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                // The network call and await run on the network context. Any exception, including
                // one from a null data, lands in the catch.
                RetrofitSingleton.instant.getOrderDetailAction(map).await().let { data ->
                    if (data.success)
                        // View calls are switched to the UI context, and mView may be null once
                        // detached.
                        withContext(AppExecutors.uiContext) {
                            mView?.setOrderDetail(data.data)
                        }
                    else withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches the view, with an empty
                        // message. The request code passed in is not forwarded; 0 is always reported.
                        mView?.getDataFailed(0, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(0)
                }
            }
        }
    }
}

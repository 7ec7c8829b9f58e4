/*
 * Loads an order list and confirms or closes single orders by calling the Retrofit service on the
 * network context, then switching to the UI context to report to the attached view. Each call
 * reports one of three outcomes: a success callback when success is true, getDataFailed with the
 * server code and message otherwise, or networkError for any thrown exception. The view is
 * null-checked at every callback, so results that arrive after it is detached are dropped.
 */
package com.sylarel.supply.order

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderListPresenter : BasePresenter<OrderListContract.View>(), OrderListContract.Presenter {

    /**
     * The clear flag is not used in the request; it is handed to showOrderList together with the
     * returned list.
     */
    override fun getOrderListAction(requestCode: Int, map: Map<String, Any>, clear: Boolean) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getOrderListAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.showOrderList(data.data.list, clear)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failure response with a null msg still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(0, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception from the request or from await ends up here, including ones that
                // are not network faults.
                withContext(AppExecutors.uiContext) { mView?.networkError(0) }
            }
        }

    }

    /**
     * orderNo is not sent by this method, since the request is built only from map; it is echoed
     * to setConfirmOrder so the view knows which order was confirmed.
     */
    override fun doConfirmOrderAction(requestCode: Int, map: Map<String, Any>, orderNo: String) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.finishOrderAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) { mView?.setConfirmOrder(orderNo) }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }
    }

    override fun doCloseOrderAction(requestCode: Int, map: Map<String, Any>, orderNo: String) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.closeOrderAction(map).await()
                if (data.success) {
                    // As with confirming, orderNo only tells the view which order was closed.
                    withContext(AppExecutors.uiContext) { mView?.setCloseOrder(orderNo) }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }

    }
}

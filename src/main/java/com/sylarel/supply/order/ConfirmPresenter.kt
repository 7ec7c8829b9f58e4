/*
 * Runs two network requests for an order confirmation screen and hands each result to the attached
 * view. Each request is launched in mScope on the network context, then switches to the UI context
 * before calling the view. A successful response passes its data to a success callback. A
 * non-success response goes to getDataFailed with the caller's requestCode, and any exception goes
 * to networkError. Because every callback uses mView?, results arriving after the view is detached
 * are dropped.
 */
package com.sylarel.supply.order

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.http.bean.BaseData
import com.sylarel.supply.http.RetrofitSingleton
import com.sylarel.supply.http.bean.AddressBean
import com.sylarel.supply.http.bean.ConfirmOrderResp
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConfirmPresenter : BasePresenter<ConfirmContract.View>(), ConfirmContract.Presenter {

    override fun getDefaultShippingAddressAction(requestCode: Int) {
        // The parameter map names only the service and passes null for extra parameters.
        val requestMap = HttpUtil.createRequestParamMap("mall.account.getMallAccountShippingAddressApiService", null)
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            try {
                // If await throws, the catch block reports networkError instead of getDataFailed.
                val data: BaseData<AddressBean> = RetrofitSingleton.instant.getShippingAddressAction(requestMap).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setDefaultShipping(data.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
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

    /**
     * Unlike the address request, the caller's map is sent as given, without going through
     * HttpUtil.
     */
    override fun confirmOrder(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext, CoroutineStart.DEFAULT) {
            try {
                val data: BaseData<ConfirmOrderResp> = RetrofitSingleton.instant.confirmOrderAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        // data.data is passed on unchecked.
                        mView?.confirmSuccess(data.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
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

/*
 * Sends an edited shipping address to the server on the network context, then reports to the
 * attached view on the UI context: editSuccess on success, getDataFailed with the server code on a
 * failed response, or networkError if the call throws.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditAddressPresenter : BasePresenter<EditAddressContract.View>(), EditAddressContract.Presenter {
    override fun editAddressData(requestCode: Int, data: String) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                // The await suspends until the response arrives, and anything thrown here goes to
                // the catch below.
                val result = RetrofitSingleton.instant.editAddressAction(HttpUtil.createRequestParamMap("mall.account.updateMallAccountShippingAddressApiService", data)).await()
                if (result.success) {
                    // The safe call on mView means a detached view simply gets no callback.
                    withContext(AppExecutors.uiContext) {
                        mView?.editSuccess()
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(requestCode, result.code, result.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    // requestCode is echoed back so the view can tell which request failed.
                    mView?.networkError(requestCode)
                }
            }
        }
    }
}

/*
 * Fetches the shipping-address list on the network context and reports the outcome to the attached
 * view on the UI context. A successful response passes the list along with the caller's clear
 * flag. A failed one passes requestCode, code and message. Any thrown exception becomes
 * networkError(requestCode).
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddressPresenter : BasePresenter<AddressContract.View>(), AddressContract.Presenter {
    override fun getAddressList(clear: Boolean, requestCode: Int) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getAddressInfoAction("mall.account.getMallAccountShippingAddressListApiService").await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        // clear is not read here; it only travels to the view together with the
                        // data.
                        mView?.setAddressInfos(clear, data.data)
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
                    // mView may be null once the view is detached, and the safe call then drops
                    // the error.
                    this@AddressPresenter.mView?.networkError(requestCode)
                }
            }
        }
    }
}

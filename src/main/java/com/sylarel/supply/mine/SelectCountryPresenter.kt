/*
 * Fetches the country list over the network and reports the outcome to the attached view.
 * getCountryList runs the call in mScope on the network context, then switches to the UI context
 * for whichever callback applies: showCountryData on success, getDataFailed when the response
 * flags failure, networkError when anything throws. mView is read with a safe call, so a detached
 * view receives nothing.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.supply.http.RetrofitSingleton

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectCountryPresenter : BasePresenter<SelectCountryContract.View>(), SelectCountryContract.Presenter {

    override fun getCountryList(requestCode: Int) {
        val requestMap = HttpUtil.createRequestParamMap("mall.account.mallGetCountryListApiService", null)
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getCountryAction(requestMap).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.showCountryData(data.data)
                    }

                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }

            } catch (e: Exception) {
                // Any exception, including a response that fails to parse, is reported as
                // networkError rather than getDataFailed.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }
}

/*
 * Fetches categories off the main thread and passes the first-level list to the view. The request
 * runs in mScope on the network context. Success, server failure and exception each switch to the
 * UI context before calling mView, and each call is skipped when mView is null.
 */
package com.sylarel.supply.settlein

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettleInCategoryPresenter : BasePresenter<SettleInCategoryContract.View>(), SettleInCategoryContract.Presenter {
    override fun getMainCategory(map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                // await suspends until the response arrives. Any exception thrown here, including
                // from the call itself, goes to the catch below.
                val resp = RetrofitSingleton.instant.getProductCcategoryAction(map).await()
                if (resp.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setCategorys(resp.data.lev1List)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // With a null msg the failure callback fires with an empty message.
                        mView?.getDataFailed(0, resp.code, resp.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace();
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(0)
                }
            }
        }
    }

}

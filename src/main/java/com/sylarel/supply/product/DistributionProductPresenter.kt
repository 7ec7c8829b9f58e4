/*
 * Fetches the distribution product list on the network context and reports back on the UI context:
 * data plus the clear flag on success, the request code with server code and message on a reported
 * failure, or a network error when anything throws.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DistributionProductPresenter : BasePresenter<DistributionProductContract.View>(), DistributionProductContract.Presenter {
    override fun getDistributionAction(requestCode: Int, map: Map<String, Any>, clear: Boolean) {
        // mView is nullable, so a missing view silently drops whichever result arrives.
        mScope.launch(AppExecutors.networkContext) {
            try {
                // An exception thrown by the request or by await skips both branches and lands in
                // the catch below.
                val bean = RetrofitSingleton.instant.getDistributionListAction(map).await()
                if (bean.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setDistribution(bean.data, clear)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(requestCode, bean.code, bean.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                withContext(AppExecutors.uiContext) {
                    // Only requestCode reaches the view; the exception itself is not passed on.
                    mView?.networkError(requestCode)
                }
            }
        }

    }

}

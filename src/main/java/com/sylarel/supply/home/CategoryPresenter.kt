/*
 * Loads the main categories on the network context, then switches to the UI context to hand the
 * view either the data, a failure code and message, or a network error. mView is null-checked at
 * each delivery, so a detached view receives nothing.
 */
package com.sylarel.supply.home

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CategoryPresenter : BasePresenter<CategoryContract.View>(), CategoryContract.Presenter {
    override fun getMainCategory(map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getProductCcategoryAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setMainCategory(data.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null message still reaches the view, with an
                        // empty message.
                        mView?.getDataFailed(0, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown by the request or by await ends up here and is reported
                // only as networkError(0), with no code or message.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(0)
                }

            }
        }
    }
}

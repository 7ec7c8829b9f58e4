/*
 * Fetches a shop's categories off the main thread and reports the outcome to the attached view on
 * the UI context. The request map is passed through unchanged to the shop category call, and the
 * coroutine suspends until it returns. A successful response hands its data to the view. A
 * response flagged unsuccessful reports its code and message. Any thrown exception becomes a
 * network error. Every callback uses request code 0.
 */
package com.sylarel.supply.shop

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CategoryInShopPresenter : BasePresenter<CategoryInShopContract.View>(), CategoryInShopContract.Presenter {

    override fun getCategoryInShop(map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getShopCategoryAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setCategoryInShop(data.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failure that carries no message still reaches the view, with an empty
                        // one.
                        mView?.getDataFailed(0, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    // Because mView is read with a safe call, a result that arrives after the view
                    // detaches is dropped without effect.
                    mView?.networkError(0)
                }
            }
        }
    }
}

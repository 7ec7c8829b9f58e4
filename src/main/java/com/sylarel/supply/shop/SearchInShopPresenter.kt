/*
 * Handles the shop search screen: clicks on the search box or category icon go straight to the
 * view, and product queries run on the network context, with results, server failures or
 * exceptions handed back to the view on the UI context.
 */
package com.sylarel.supply.shop

import android.view.View
import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.R
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchInShopPresenter : BasePresenter<SearchInShopContract.View>(), SearchInShopContract.Presenter,
        View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_search -> {
                mView?.goSearchKeyWords()
            }
            R.id.iv_category -> {
                mView?.goShopCategory()
            }
        }
    }

    override fun getSearchProductInShop(map: Map<String, Any>, clear: Boolean) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getShopProductListAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setSearchProducts(data.data.list,clear)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg produces no callback at all, so the
                        // view gets neither products nor an error.
                        data.msg?.apply {
                            mView?.getDataFailed(0, data.code, this)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception from the request or its await is reported as networkError with
                // request code 0.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(0)
                }
            }
        }
    }
}

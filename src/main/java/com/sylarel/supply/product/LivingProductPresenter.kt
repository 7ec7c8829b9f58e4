/*
 * Fetches the categories in the presenter's scope on the network context and hands each outcome to
 * the view on the UI context. A success delivers the level-one list, a failure response goes to
 * getDataFailed with its code, and a thrown exception goes to networkError. The requestCode passes
 * through unchanged so the view can tell calls apart, and every delivery is skipped when mView is
 * null.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/*
 *  文件   product-LivingProductPresenter
 *  描述   生活场景
 */
class LivingProductPresenter : LivingProductContract.Presenter, BasePresenter<LivingProductContract.View>() {

    override fun getHomeTabCategory(requestCode:Int,map:Map<String,Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val response =
                    RetrofitSingleton.instant.getProductCcategoryAction(map).await()
                // Only data.lev1List reaches the view; nothing else in the response is passed on.
                if (response.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setHomeTabCategory(response.data.lev1List)
                    }
                } else {
                    // A failed response with a null msg still reaches the view, with an empty
                    // message.
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, response.code, response.msg ?: "")
                    }
                }

            } catch (e: Exception) {
                // Any exception thrown by the request or await, including a network or parse
                // failure, ends in networkError rather than getDataFailed.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }


}

/*
 * Loads shop info off the UI thread. getShopInfo launches a coroutine in the presenter's scope on
 * the network context and awaits the request built from the given map. It then switches to the UI
 * context to hand the view one outcome: the data on success, the code and message on a failure
 * response, or a network error when the call throws.
 */
package com.sylarel.supply.shop

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShopExtendInfoPresenter :BasePresenter<ShopExtendInfoContract.View>(),ShopExtendInfoContract.Presenter{
    override fun getShopInfo(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val resp = RetrofitSingleton.instant.getShopInfoAction(map).await()
                if(resp.success){
                    withContext(AppExecutors.uiContext) {
                        // If mView is null, the result is dropped.
                        mView?.setShopInfo(resp.data)
                    }
                }else{
                    withContext(AppExecutors.uiContext) {
                        // A failure response with a null msg reaches the view with an empty message.
                        mView?.getDataFailed(requestCode,resp.code,resp.msg ?: "")
                    }
                }
            }catch (e : Exception){
                e.printStackTrace();
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }
}

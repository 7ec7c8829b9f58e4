/*
 * Loads home-screen data for a category off the UI thread and hands the results to the attached
 * view. Each method launches a coroutine in mScope on the network context and awaits a Retrofit
 * call. It then switches to the UI context to deliver one of three outcomes: the payload, a
 * failure with the response code and message, or a network error tagged with the caller's
 * requestCode. When mView is null, the result is dropped.
 */
package com.sylarel.supply.home

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeSubPresenter : BasePresenter<HomeSubContract.View>(), HomeSubContract.Presenter {

    /**
     * clear is not used here; it is forwarded unchanged to setRecommendList along with the list.
     */
    override fun getRecommendListByCategory(requestCode: Int, map: Map<String, Any>, clear: Boolean) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getHomeRecommendAction(map).await()
                if (data.success) {
                    // View calls are made only after switching to the UI context, never from the
                    // network context.
                    withContext(AppExecutors.uiContext) {
                        mView?.setRecommendList(data.data.list, clear)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A null msg is passed on as an empty message, so an unsuccessful response
                        // with no message still notifies the view.
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }

            } catch (e: Exception) {
                // Any exception thrown inside the try, including one from await, is reported only
                // as networkError, without a code or message.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }

    override fun getBannerByCategory(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getBannerListAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        // The banner payload is data.data itself, while the recommend call unwraps
                        // data.data.list.
                        mView?.setBannerList(data.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) {
                    mView?.networkError(requestCode)
                }
            }
        }
    }

}

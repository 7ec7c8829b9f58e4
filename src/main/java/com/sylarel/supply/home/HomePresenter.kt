/*
 * Fetches the home screen data sets for a HomeContract.View. Each presenter method starts its own
 * coroutine in mScope on the network context and awaits one RetrofitSingleton call. It then
 * switches back to the UI context to hand the result to the view. A response with success set
 * passes its data to a single view method; otherwise getDataFailed gets the request code, the
 * server code and the message. Any exception ends in networkError with the same request code. The
 * methods share only mScope and mView, so several can run at once and finish in any order.
 */
package com.sylarel.supply.home

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every view call uses a safe call on mView, so a result that arrives while mView is null is
 * dropped silently and reaches no view.
 */
class HomePresenter : BasePresenter<HomeContract.View>(), HomeContract.Presenter {
    override fun getBannerAction(requestCode: Int, map: Map<String, Any>) {
        // The request runs on AppExecutors.networkContext so that the await does not block the UI
        // context; only the view calls are moved back with withContext.
        mScope.launch(AppExecutors.networkContext) {
            try {
                // await suspends this coroutine until the call completes; if it throws, control
                // skips straight to the catch below and no view method other than networkError is
                // called.
                val homeModuleBean = RetrofitSingleton.instant.getBannerListAction(map).await()
                if (homeModuleBean.success) {
                    withContext(AppExecutors.uiContext) {
                        // The elements are not checked here; a body that is not a list of
                        // BannerResp fails only later, when the view reads an element, not here,
                        // so the catch below does not cover it.
                        mView?.showBanner(homeModuleBean.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failed response with a null msg still reaches getDataFailed, with an empty
                        // message, so any loading state the view shows is ended.
                        mView?.getDataFailed(requestCode, homeModuleBean.code, homeModuleBean.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                // The try also encloses the withContext blocks, so an exception thrown by a view
                // method such as showBanner is reported back to the view as networkError for this
                // requestCode.
                e.printStackTrace()
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }
    }

    override fun getHotAction(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val homeModuleBean = RetrofitSingleton.instant.getHomeRecommendAction(map).await()
                if (homeModuleBean.success) {
                    withContext(AppExecutors.uiContext) {
                        // data is checked as a ProductList, so a different data type throws
                        // ClassCastException here and is reported through networkError.
                        mView?.showHot(homeModuleBean.data.list)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, homeModuleBean.code, homeModuleBean.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }
    }

    override fun getHomeTabCategory(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val homeModuleBean = RetrofitSingleton.instant.getProductCcategoryAction(map).await()
                if (homeModuleBean.success) {
                    withContext(AppExecutors.uiContext) {
                        // Only lev1List is taken out of data, so the view receives the top-level
                        // list and nothing else from this response.
                        mView?.setHomeTabCategory(homeModuleBean.data.lev1List)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, homeModuleBean.code, homeModuleBean.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }
    }

    override fun getLivingBanner(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                // Calls the same endpoint as getBannerAction with the caller's map; the only
                // difference in this method is that the result goes to setLivingBanner instead of
                // showBanner.
                val homeModuleBean = RetrofitSingleton.instant.getBannerListAction(map).await()
                if (homeModuleBean.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setLivingBanner(homeModuleBean.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, homeModuleBean.code, homeModuleBean.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }
    }

    override fun getLivingProductRecommend(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val homeModuleBean = RetrofitSingleton.instant.getLivingProductsAction(map).await()
                if (homeModuleBean.success) {
                    withContext(AppExecutors.uiContext) {
                        // data is passed on as is, as in the banner methods, whereas getHotAction
                        // and getHomeTabCategory first read a field of data.
                        mView?.setLivingProductRecommend(homeModuleBean.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext) {
                        mView?.getDataFailed(requestCode, homeModuleBean.code, homeModuleBean.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // requestCode is the only argument networkError receives, so callers need distinct
                // codes for the view to tell which of these requests failed.
                withContext(AppExecutors.uiContext) { mView?.networkError(requestCode) }
            }
        }
    }
}

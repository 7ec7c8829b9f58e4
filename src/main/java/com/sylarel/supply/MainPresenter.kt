package com.sylarel.supply

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Background requests of the main screen: version check, push-token upload, buyer info and the
 * unread order-message count. Each runs on the network context and reports on the UI context.
 */
class MainPresenter : BasePresenter<MainContract.View>(), MainContract.Presenter {

    override fun getUnReadPushMsg(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getOrderMessageCntAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.setUnReadPushMsg(data.data)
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

    override fun checkAppUpdate(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.checkAppUpdateAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.appUpdate(data.data)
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

    override fun getUserInfoAction(requestCode: Int, map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.getUserInfoAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) {
                        mView?.getUserInfoSuccess(data.data)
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

    /**
     * type 1 registers the push client id after login; type 0 switches it off on logout, and
     * the local logout follows whether or not the server took the change.
     */
    override fun registerToken(requestCode: Int, map: Map<String, Any>, type: Int) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.updateGeTuiTokenAction(map).await()
                if (!data.success) {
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
            if (type == 0) {
                withContext(AppExecutors.uiContext) {
                    mView?.logoutSuccess()
                }
            }
        }
    }
}

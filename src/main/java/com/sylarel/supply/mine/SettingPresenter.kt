/*
 * Backs a settings screen. Clicks on four views either go to view callbacks or start local
 * actions. The update check runs its request on the network context and reports success, server
 * failure or any exception back on the UI context. Every view call goes through the nullable
 * mView, so it is skipped when no view is attached.
 */
package com.sylarel.supply.mine

import com.sylarel.supply.R
import android.view.View
import com.sylarel.mallbase.BaseApplication
import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.mallbase.utils.AppDataUtil
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingPresenter : BasePresenter<SettingContract.View>(), SettingContract.Presenter, View.OnClickListener {

    override fun checkVersionAction(map: Map<String, Any?>) {
        // Each result switches back to the UI context with withContext before touching the view.
        mScope.launch(AppExecutors.networkContext) {
            try {
                val data = RetrofitSingleton.instant.checkAppUpdateAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext){
                        mView?.newVersion(data.data)
                    }
                } else {
                    withContext(AppExecutors.uiContext){
                        // A failed response with no message still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(0,data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                // Any exception in the request or its view callbacks, not only network faults, is
                // reported as a network error with code 0.
                withContext(AppExecutors.uiContext){
                    mView?.networkError(0)
                }
            }
        }
    }

    override fun clearCache() {
        // The clear call is made on the calling thread, and success is reported right after it
        // returns.
        AppDataUtil.clearAllCache(BaseApplication.getInstance())
        this.mView?.clearCacheSuccess()
    }

    override fun onClick(v: View?) {
        // A null view or any other id falls through with no action.
        when (v?.id) {
            R.id.cl_setting_safe -> {
                mView?.goAccountSafe()
            }
            R.id.btn_login_out -> {
                mView?.loginOut()
            }
            R.id.cl_clear_cache -> {
                clearCache()
            }
            R.id.tv_check_update -> {
                mView?.checkVersion()
            }
        }
    }
}

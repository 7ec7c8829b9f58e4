/*
 * Drives the registration screen: registerAction sends the form map on the network context and
 * reports back on the UI context, while onClick turns taps into view calls. Each view call goes
 * through the nullable mView, so results that arrive after the view is gone are dropped.
 */
package com.sylarel.supply.mine.account

import com.sylarel.supply.R
import android.view.View
import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RegisterPresenter : BasePresenter<RegisterContract.View>(), RegisterContract.Presenter, View.OnClickListener {
    override fun registerAction(map: Map<String, Any>) {
        mScope.launch(AppExecutors.networkContext) {
            try {
                // Any exception from the call or from await skips both branches below and lands in
                // the catch.
                val data = RetrofitSingleton.instant.registerAction(map).await()
                if (data.success) {
                    withContext(AppExecutors.uiContext) { mView?.registerSuccess() }
                } else {
                    withContext(AppExecutors.uiContext) {
                        // A failure without a message still reaches the view, with an empty
                        // message.
                        mView?.getDataFailed(0, data.code, data.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(AppExecutors.uiContext) { mView?.networkError(0) }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_hidden_new -> mView?.setPasswordCanSee()
            R.id.iv_hidden_confirm_pwd -> mView?.setConfirmPasswordCanSee()
            // The confirm button does not send the request itself; it leaves checking the form to
            // the view.
            R.id.btn_confirm -> {
                mView?.checkAction()
            }
        }
    }
}

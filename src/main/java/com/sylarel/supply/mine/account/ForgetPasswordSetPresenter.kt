/*
 * Handles clicks on the password-reset screen and sends the new password to the server. The two
 * eye icons and the OK button only call back into the view, which is left to check the input and
 * then call updatePassword. The request runs in mScope on the network context, and each outcome is
 * handed to the view on the UI context.
 */
package com.sylarel.supply.mine.account

import android.view.View
import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.mallbase.http.AppExecutors
import com.sylarel.supply.R
import com.sylarel.supply.http.RetrofitSingleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ForgetPasswordSetPresenter : BasePresenter<ForgetPasswordSetContract.View>(), ForgetPasswordSetContract.Presenter, View.OnClickListener {
    override fun onClick(v: View?) {
        // A null view or an id not listed here falls through and does nothing.
        when (v?.id) {
            R.id.iv_hidden_new -> {
                mView?.setPasswordCanSee()
            }
            R.id.iv_hidden_confirm -> {
                mView?.setConfirmPasswordCanSee()
            }
            R.id.tv_ok -> {
                mView?.checkAction()
            }
        }
    }

    override fun updatePassword(map: Map<String, Any>) {
        mScope.launch(AppExecutors.getNetworkContext()) {
            try {
                val body = RetrofitSingleton.instant.editPasswdAction(map).await()
                if (body.success) {
                    withContext(AppExecutors.getUiContext()) {
                        mView?.setPasswordSuccess()
                    }
                } else {
                    // A failed response with a null msg still reaches getDataFailed, with an empty
                    // message.
                    withContext(AppExecutors.getUiContext()) {
                        mView?.getDataFailed(0, body.code, body.msg ?: "")
                    }
                }
            } catch (e: Exception) {
                // Any exception from the request or from await lands here and is reported as
                // networkError with code 0.
                e.printStackTrace()
                withContext(AppExecutors.getUiContext()) {
                    mView?.networkError(0)
                }
            }
        }
    }

}

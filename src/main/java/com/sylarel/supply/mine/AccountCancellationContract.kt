/*
 * Declares the MVP pairing for the deactivation screen. The view handles send and submit actions
 * and their results, and the presenter takes a request code and parameter map for each network
 * call.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.SendMsgResp

interface AccountCancellationContract {

    interface View : IView {
        fun sendMsgCode()
        fun sendMsgSuccess(resp: SendMsgResp)
        fun doAccountCancellationAction()
        fun cancellation()
    }

    interface Presenter : IPresenter<View> {
        fun sendMsgCode(requestCode: Int, map: Map<String, Any>)
        fun sendAccountCancellationRequest(requestCode: Int, map: Map<String, Any>)
    }
}

package com.sylarel.supply.home

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.MessageResp

/**
 * Links the message screen's view and presenter for loading the latest order message.
 */
interface MessageContract {
    interface Presenter : IPresenter<View> {
        /**
         * requestCode is passed through for the caller to tell requests apart.
         */
        fun getLastOrderMessage(requestCode: Int, map: Map<String, Any>)
    }

    interface View : IView {
        fun setLastOrderMessage(message: MessageResp)
    }
}

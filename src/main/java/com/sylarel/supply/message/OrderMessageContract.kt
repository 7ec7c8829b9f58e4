/*
 * Defines the presenter request and view callback for the trade-message list, linked by the same
 * clear flag.
 */
package com.sylarel.supply.message

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView
import com.sylarel.supply.http.bean.MessageResp

interface OrderMessageContract {

    interface Presenter : IPresenter<View> {
        fun getMessageListAction(requestCode: Int, map: Map<String, Any>, clear: Boolean)
    }

    interface View : IView {
        fun setMessageList(messageResp: MessageResp, clear: Boolean)
    }
}

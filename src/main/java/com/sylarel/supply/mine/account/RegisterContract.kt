/*
 * Declares the register screen contract: the callbacks the view must provide, and a presenter
 * whose registerAction takes the request fields as a map.
 */
package com.sylarel.supply.mine.account

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface RegisterContract {
    interface View : IView {

        fun registerSuccess()

        fun setPasswordCanSee()

        fun setConfirmPasswordCanSee()

        fun checkAction()
    }

    interface Presenter : IPresenter<View> {

        fun registerAction(map: Map<String, Any>)

    }
}

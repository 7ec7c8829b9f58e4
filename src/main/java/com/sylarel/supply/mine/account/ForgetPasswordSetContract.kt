/*
 * The view toggles visibility on two password fields, checks input and reports success; the
 * presenter updates the password from a parameter map.
 */
package com.sylarel.supply.mine.account

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface ForgetPasswordSetContract {
    interface View: IView{
        fun setPasswordCanSee()

        fun setConfirmPasswordCanSee()

        fun checkAction()

        fun setPasswordSuccess()
    }

    interface Presenter: IPresenter<View>{
        fun updatePassword(map: Map<String, Any>)

    }
}

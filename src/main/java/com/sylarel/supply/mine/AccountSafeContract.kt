/*
 * MVP contract for the account-security screen: the view exposes three navigation actions, and the
 * presenter adds nothing to IPresenter.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface AccountSafeContract {

    interface View:IView{
        fun goSettingPasswd()

        fun changeBind()

        fun accountCancellation()
    }

    interface Presenter:IPresenter<View>{

    }

}

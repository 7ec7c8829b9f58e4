/*
 * Pairs a presenter with no extra methods with a view that starts a phone call or a QQ contact.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface ContactUsContract {
    interface Presenter : IPresenter<View>

    interface View : IView {
        fun goCallPhone()

        fun goContactQQ()
    }

}

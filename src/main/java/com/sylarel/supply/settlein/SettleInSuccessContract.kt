/*
 * Declares the success screen's view, which only adds backHome, and a bare presenter.
 */
package com.sylarel.supply.settlein

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface SettleInSuccessContract {

    interface View : IView {
        fun backHome()
    }

    interface Presenter : IPresenter<View>

}

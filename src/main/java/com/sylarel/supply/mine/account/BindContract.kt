/*
 * Declares an empty view and presenter contract used by BindPhoneActivity and BindPresenter.
 */
package com.sylarel.supply.mine.account

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface BindContract {
    interface View : IView {}


    interface Presenter : IPresenter<View> {}
}

/*
 * Declares an empty view and presenter contract pair with no methods.
 */
package com.sylarel.supply.mine.account

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface ChangeBindPhoneContract {
    interface View : IView {}


    interface Presenter : IPresenter<View> {}
}

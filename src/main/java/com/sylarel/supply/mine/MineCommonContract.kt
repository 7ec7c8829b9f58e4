/*
 * Declares an empty view and presenter pair for the mine screens.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface MineCommonContract {
    interface View : IView

    interface Presenter : IPresenter<View>
}

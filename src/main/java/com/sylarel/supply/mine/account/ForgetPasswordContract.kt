/*
 * Pairs a presenter with a view; neither adds methods beyond IPresenter or IView.
 */
package com.sylarel.supply.mine.account

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface ForgetPasswordContract {
    interface Presenter : IPresenter<View>
    interface View : IView
}

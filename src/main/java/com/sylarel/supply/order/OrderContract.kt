/*
 * Binds the order view and presenter types used by OrderActivity and OrderPresenter.
 */
package com.sylarel.supply.order

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface OrderContract {
    interface View : IView
    interface Presenter : IPresenter<View>
}

/*
 * Declares the view and presenter roles for the shop share screen, with no extra methods.
 */
package com.sylarel.supply.shop

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface ShopShareContract {

    interface Presenter : IPresenter<View>{

    }

    interface View : IView{

    }

}

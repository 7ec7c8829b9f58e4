/*
 * Links the address edit view, which is told when a save succeeds, with a presenter that submits
 * address JSON.
 */
package com.sylarel.supply.mine

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface EditAddressContract {

    interface View : IView {
        fun editSuccess()
    }

    interface Presenter : IPresenter<View> {
        fun editAddressData(requestCode:Int,data: String)
    }
}

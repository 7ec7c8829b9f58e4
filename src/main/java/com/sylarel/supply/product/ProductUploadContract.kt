/*
 * Binds the upload fragment and presenter with no methods beyond IView and IPresenter.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface ProductUploadContract {
    interface View : IView

    interface Presenter : IPresenter<View>
}

/*
 * Pairs the web page's view and presenter roles as empty interfaces.
 */
package com.sylarel.supply

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface CommonWebViewContract {
    interface View : IView {
    }

    interface Presenter : IPresenter<View> {
    }
}

/*
 * Empty View and Presenter contract pairing the download screen with its presenter.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface ImageDownloadContract {
    interface View : IView {
    }

    interface Presenter : IPresenter<View> {
    }
}

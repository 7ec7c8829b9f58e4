/*
 * Pairs a share view, whose actions show a popup, save the image, share to channels, copy a link
 * or dismiss, with a bare presenter.
 */
package com.sylarel.supply.product

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface ProductShareContract {
    interface View : IView {
        fun showSharePopWindown()
        fun saveImage()
        fun sharePyq()
        fun shareWeChat()
        fun shareDouyin()
        fun shareKwai()
        fun copyLink()
        fun dismiss()
    }

    interface Presenter : IPresenter<View>
}

/*
 * Declares the settle-in screen contract. The view covers form checks, image picking and deletion,
 * upload results, category and city pickers, license reading and submission. The presenter submits
 * the request and uploads a license image, each tagged with a request code.
 */
package com.sylarel.supply.settlein

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface SettleInContract {
    interface View : IView {
        fun checkData()

        fun deleteImage()

        fun dismissPopWindow()

        fun goSelectImage()

        fun goTakePic()

        fun setReadLicense()

        fun settleIn()

        fun showSelectCategory()

        fun showSelectCity()

        fun showSelectImage()

        fun uploadSuccess(url: String)
    }

    interface Presenter : IPresenter<View> {
        fun doSettleInRequest(requestCode: Int, map: Map<String, Any>)

        fun uploadLicenseImage(requestCode: Int, imagePath: String)
    }
}

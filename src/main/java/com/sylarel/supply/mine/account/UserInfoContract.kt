/*
 * Pairs the user-info view with its presenter: the presenter uploads a head image from a path and
 * updates info from a map, each with a request code, and the view receives matching success
 * callbacks.
 */
package com.sylarel.supply.mine.account

import com.sylarel.mallbase.base.IPresenter
import com.sylarel.mallbase.base.IView

interface UserInfoContract {
    interface View : IView {
        fun showSelectImage()
        fun goSelectImage()
        fun goTakePic()
        fun uploadHeadImageSuccess(imgUrl: String)
        fun dismissPopwindow()
        fun getUpdateInfo()
        fun updateUserInfoSuccess()
    }


    interface Presenter : IPresenter<View> {
        fun uploadHeadImage(requestCode: Int, path: String)
        fun updateUserInfo(requestCode: Int, map: Map<String, Any>)
    }
}

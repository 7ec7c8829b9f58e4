/*
 * Serves as the click listener for the share screen's views and maps each view id to the matching
 * ProductShareContract.View action.
 */
package com.sylarel.supply.product

import android.view.View
import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.supply.R

class ProductSharePresenter : BasePresenter<ProductShareContract.View>(), ProductShareContract.Presenter, View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        // A null view or an unlisted id does nothing, and every call is skipped while mView is
        // null.
        when (v?.id) {
            R.id.tv_save -> mView?.saveImage()
            R.id.tv_share -> mView?.showSharePopWindown()
            R.id.tv_pop_copy -> mView?.copyLink()
            R.id.tv_pop_wx -> mView?.shareWeChat()
            R.id.tv_pop_pyq -> mView?.sharePyq()
            R.id.tv_pop_dy -> mView?.shareDouyin()
            R.id.tv_pop_ks -> mView?.shareKwai()
            R.id.tv_pop_cancel -> mView?.dismiss()
        }
    }
}

/*
 * Serves as the success screen's click listener: a back-home button click calls backHome on the
 * attached view, if one is attached.
 */
package com.sylarel.supply.settlein

import android.view.View

import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.supply.R

class SettleInSuccessPresenter : BasePresenter<SettleInSuccessContract.View>(), SettleInSuccessContract.Presenter ,View.OnClickListener{


    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.btn_back_home -> mView?.backHome()
            }
        }
    }
}

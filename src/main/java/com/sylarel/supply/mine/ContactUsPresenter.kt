/*
 * Routes clicks on the two contact buttons, by view id, to the matching view callback; other ids
 * or a null view do nothing.
 */
package com.sylarel.supply.mine

import android.view.View
import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.supply.R

class ContactUsPresenter : BasePresenter<ContactUsContract.View>(), ContactUsContract.Presenter, View.OnClickListener {

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_call_phone -> mView?.goCallPhone()
            R.id.tv_open_qq -> mView?.goContactQQ()
        }
    }
}

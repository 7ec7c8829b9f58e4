/*
 * Routes clicks on the account-security screen to the attached view, with each of the three view
 * ids mapped to one navigation call.
 */
package com.sylarel.supply.mine

import android.view.View
import com.sylarel.mallbase.base.BasePresenter
import com.sylarel.supply.R

class AccountSafePresenter : BasePresenter<AccountSafeContract.View>(), AccountSafeContract.Presenter,
    View.OnClickListener {

    /**
     * Each id matches at most one check, so a null view or any other id does nothing, and with no
     * attached view mView?. turns the click into a no-op.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.cl_change_password) {
            mView?.goSettingPasswd()
        }
        if (v?.id == R.id.cl_setting_safe) {
            mView?.changeBind()
        }
        if (v?.id == R.id.btn_account_cancellation) {
            mView?.accountCancellation()
        }
    }
}

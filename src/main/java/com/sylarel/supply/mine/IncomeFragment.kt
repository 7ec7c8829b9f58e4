/*
 * Shows the user's wallet amount and total trading amount as ¥-prefixed figures. doAction sends
 * two independent requests through the presenter, so it needs mPresenter to be set by
 * initPresenter first. The presenter then calls setUserWallerData and setUserTradingData, which
 * divide the stored value by 100 before formatting it.
 */
package com.sylarel.supply.mine

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.UserAmountResp
import kotlinx.android.synthetic.main.fragment_income.*

class IncomeFragment : BaseFragment<IncomePresenter>(), IncomeContract.View {

    override fun getExtras(bundle: Bundle) {
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_income
    }

    private fun setToolbar() {
        this.toolbar.setTitle("")
        this.tv_title.setText(R.string.home_mine_income)
        // The !! throws if the fragment is not attached to an AppCompatActivity, which it must be
        // because the toolbar becomes that activity's support action bar.
        val appCompatActivity = (activity as AppCompatActivity?)!!
        appCompatActivity.setSupportActionBar(this.toolbar)
        this.toolbar.setNavigationOnClickListener { v: View? -> activity?.finish() }
    }

    override fun initView(view: View) {
        setToolbar()
    }

    companion object {

        fun newInstance(): IncomeFragment {
            return IncomeFragment()
        }
    }

    override fun initPresenter() {
        mPresenter = IncomePresenter()
        // The view is attached and the presenter is registered as a lifecycle observer, so it
        // receives this fragment's lifecycle events.
        mPresenter.attachView(this)
        lifecycle.addObserver(mPresenter)
    }

    override fun doAction() {
        getUserTradingAction()
        getUserAmountAction()
    }

    private fun getUserTradingAction() {
        val param = HttpUtil.createRequestParamMap("mall.pay.getTradingOrderAmountApiService", null)
        this.mPresenter.getUserTradingAction(HttpConstant.TRADING_ORDER_AMOUNT_CODE, param)
    }

    private fun getUserAmountAction() {
        val param = HttpUtil.createRequestParamMap("mall.pay.getUserWallerAmountApiService", null)
        this.mPresenter.getUserWallerAction(HttpConstant.USER_WALLER_AMOUNT_CODE, param)
    }

    override fun setUserWallerData(waller: UserAmountResp) {
        // The amount is treated as hundredths. For example, 12345 becomes 123.45f before
        // getFormatString formats it.
        this.tv_income.text = "¥ " +CommonUtil.getFormatString(waller.amount/100.0f )
    }

    override fun setUserTradingData(trading: Long) {
        // This uses the same hundredths scaling as the wallet amount, applied to the Long trading
        // total.
        this.income_total.text = "¥ " + CommonUtil.getFormatString(trading/100.0f )
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }
}

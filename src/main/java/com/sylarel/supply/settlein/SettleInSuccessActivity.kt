/*
 * Shows the settle-in success screen: a toolbar with the settle-in title and no navigation icon,
 * plus a back-home button. The button's clicks go to the presenter, which calls backHome, and
 * backHome just finishes the activity. If initView ran before initPresenter, a null listener would
 * be set and the button would do nothing.
 */
package com.sylarel.supply.settlein

import android.os.Bundle

import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.supply.R
import kotlinx.android.synthetic.main.activity_settle_in_success.*

class SettleInSuccessActivity : BaseActivity<SettleInSuccessPresenter>(), SettleInSuccessContract.View {


    override fun getExtras(bundle: Bundle) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_settle_in_success
    }

    override fun doAction() {

    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initPresenter() {
        mPresenter = SettleInSuccessPresenter()
        mPresenter?.attachView(this)
        lifecycle.addObserver(mPresenter!!)
    }

    private fun setToolbar() {
        toolbar.title = ""
        tv_title.setText(R.string.settle_in)
        setSupportActionBar(toolbar)
        toolbar.navigationIcon = null
    }

    override fun initView() {
        setToolbar()
        btn_back_home.setOnClickListener(mPresenter)
    }

    override fun backHome() {
        finish()
    }
}

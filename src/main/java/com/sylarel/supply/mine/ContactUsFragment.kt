/*
 * Shows the contact-us screen. It sets up the toolbar and makes the presenter the click listener
 * of both contact buttons. It then carries out the call or the QQ launch when the presenter calls
 * back. initView relies on mPresenter having already been set by initPresenter.
 */
package com.sylarel.supply.mine

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import kotlinx.android.synthetic.main.fragment_contact_us.*

class ContactUsFragment : BaseFragment<ContactUsPresenter>(), ContactUsContract.View {
    private fun setToolbar() {
        with(toolbar) {
            title = ""
            tv_title.setText(R.string.home_mine_contact_us)

            (activity as AppCompatActivity?)!!.setSupportActionBar(toolbar)
            toolbar.setNavigationOnClickListener { activity?.finish() }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_contact_us
    }

    override fun initView(view: View) {
        setToolbar()
        tv_call_phone.setOnClickListener(mPresenter)
        tv_open_qq.setOnClickListener(mPresenter)
    }

    override fun initPresenter() {
        mPresenter = ContactUsPresenter()
        lifecycle.addObserver(mPresenter)
        mPresenter.attachView(this)
    }

    override fun getExtras(bundle: Bundle) {}

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun doAction() {}

    // The number comes from the displayed text, trimmed, so the call goes to whatever the layout
    // shows.
    override fun goCallPhone() = CommonUtil.callPhone(activity, tv_phone.text.toString().trim())

    override fun goContactQQ() = CommonUtil.contactByQQ(activity, tv_qq.text.toString().trim())

    companion object {
        fun newInstance() = ContactUsFragment()
    }

}

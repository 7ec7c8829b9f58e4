/*
 * Hosts phone binding as a pager of fragments chosen from the cached user info. When the stored
 * phone passes CommonUtil.isPhoneNumber, a verification fragment comes first and the bind fragment
 * second. Otherwise only the bind fragment is shown, flagged as a first binding. Fragments move
 * the pager through changeShowPage and report a finished WeChat login through wechatLoginFinish.
 */
package com.sylarel.supply.mine.account

import android.app.Activity
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.UserInfoResp
import com.orhanobut.hawk.Hawk

import kotlinx.android.synthetic.main.activity_forget_password.*

class BindPhoneActivity : BaseActivity<BindPresenter>(), BindContract.View {
    override fun getLayoutId(): Int {
        return R.layout.activity_forget_password
    }

    private var mFragments: ArrayList<Fragment> = arrayListOf()

    private var mHasBind = false
    private lateinit var mBindFragment: BindPhoneFragment
    private lateinit var mCheckFragment: ForgetPasswordCheckFragment

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initPresenter() {
        mPresenter = BindPresenter()
        mPresenter?.attachView(this)
        // Observing the lifecycle lets the presenter follow this activity's lifecycle events.
        lifecycle.addObserver(mPresenter!!)
    }

    override fun getExtras(bundle: Bundle) {
    }

    override fun initView() {
        val info = Hawk.get<UserInfoResp>("user_info")

        if (info != null) {
            // A missing record or invalid phone leaves mHasBind false, so the first-binding path
            // is used.
            mHasBind = CommonUtil.isPhoneNumber(info.phone)
        }

        // A valid bound phone must be verified first before binding a new one
        if (mHasBind) {
            mCheckFragment = ForgetPasswordCheckFragment.newInstance(info.phone!!, 1)
            mFragments.add(mCheckFragment)
        }

        mBindFragment = BindPhoneFragment.newInstance(!mHasBind)
        mFragments.add(mBindFragment)

        val fragmentAdapter = CommonFragmentAdapter(supportFragmentManager, mFragments)

        vp_content.adapter = fragmentAdapter

    }

    override fun doAction() {
    }

    // Indexes follow mFragments order, so index 1 is the bind page only when a check page was
    // added first.
    fun changeShowPage(index: Int) {
        vp_content.currentItem = index
    }

    fun wechatLoginFinish() {
        // RESULT_OK is set here, and the fragment then finishes this activity.
        setResult(Activity.RESULT_OK)
    }
}

/*
 * Runs password reset as pages in a `ViewPager`. `getExtras` reads `needCheck` and `inputInfo`,
 * and `initView` builds the pages from them. Pages call `showCurrentPage` to move the pager and
 * forward a phone number, and `setPasswordSuccess` to return `RESULT_OK`.
 */
package com.sylarel.supply.mine.account

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R

class ForgetPasswordActivity : BaseActivity<ForgetPasswordPresenter>(), ForgetPasswordContract.View {
    private var mNeedCheck: Boolean = false
    private var mInputInfo: String = ""
    private lateinit var mFragments: ArrayList<Fragment>
    private lateinit var mCheckFragment: ForgetPasswordCheckFragment
    private lateinit var mSetFragment: ForgetPasswordSetFragment

    override fun initPresenter() {
        mPresenter = ForgetPasswordPresenter()
        lifecycle.addObserver(mPresenter!!)
        mPresenter?.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_forget_password
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    /**
     * `mNeedCheck` and `mInputInfo` are read here, so they must be filled first; otherwise
     * `needCheck` stays false and only the set page is built.
     */
    override fun initView() {
        mFragments = ArrayList()
        mCheckFragment = ForgetPasswordCheckFragment.newInstance(mInputInfo)
        mSetFragment = ForgetPasswordSetFragment.newInstance(mNeedCheck)
        // With `needCheck`, the check page sits at index 0 and the set page at 1; without it, the
        // set page is index 0 alone.
        if (mNeedCheck) {
            mFragments.add(mCheckFragment)
        }
        mFragments.add(mSetFragment)
        val adapter = CommonFragmentAdapter(supportFragmentManager, mFragments)
        val vpContent = findViewById<ViewPager>(R.id.vp_content)
        vpContent.adapter = adapter
    }

    override fun getExtras(bundle: Bundle) {
        mNeedCheck = bundle.getBoolean("needCheck", false)
        if (bundle.containsKey("inputInfo")) {
            // `mInputInfo` is replaced only when the key exists, and a null stored value yields
            // the default.
            mInputInfo = bundle.getString("inputInfo", "")
        }
    }

    override fun doAction() {}

    /**
     * The index must fit the built list: with `needCheck` false, index 1 is out of range for the
     * single page.
     */
    fun showCurrentPage(index: Int, phone: String) {
        val vpContent = findViewById<ViewPager>(R.id.vp_content)
        vpContent.currentItem = index
        // The page still switches when the number is rejected; only the set page's phone is left
        // untouched.
        if (CommonUtil.isPhoneNumber(phone)) {
            mSetFragment.setPhoneNumber(phone)
        }
    }

    fun setPasswordSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}

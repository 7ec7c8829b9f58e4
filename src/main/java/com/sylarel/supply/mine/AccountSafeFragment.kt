/*
 * Shows the account-security screen: the cached phone number, masked and prefixed with its country
 * code, plus entries for password, phone binding and account deactivation. Clicks go to
 * AccountSafePresenter, which calls back the navigation methods here. A sticky event of type 2066
 * redraws the masked number. When the deactivation screen, started with request 1844, returns
 * RESULT_OK, the host activity is finished.
 */
package com.sylarel.supply.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.LoginResp
import com.sylarel.supply.http.bean.UserInfoResp
import com.sylarel.supply.mine.account.BindPhoneActivity
import com.sylarel.supply.mine.account.ForgetPasswordActivity
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.fragment_account_safe.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountSafeFragment : BaseFragment<AccountSafePresenter>(), AccountSafeContract.View {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_account_safe
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun getExtras(bundle: Bundle) {
    }

    companion object {
        fun newInstance(): AccountSafeFragment {
            return AccountSafeFragment()
        }
    }

    /**
     * The cast requires the host to be an AppCompatActivity; the navigation icon finishes that
     * host activity, not just this fragment.
     */
    private fun setToolbar() {
        toolbar.title = ""
        tv_title.setText(R.string.setting_account_safe)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { activity?.finish() }
    }

    override fun initView(view: View) {
        setToolbar()
        cl_change_password.setOnClickListener(mPresenter)
        cl_setting_safe.setOnClickListener(mPresenter)
        btn_account_cancellation.setOnClickListener(mPresenter)

        // Keeps the first three digits, puts four asterisks in place of indices 3 to 6, and
        // appends everything from index 7. For phone 12345678901 with no country code this shows
        // +86 123****8901. The block runs only when the cached user info and its phone are
        // non-null.
        val userInfo = Hawk.get<UserInfoResp>("user_info")
        userInfo?.phone?.apply {
            val maskedPhoneStart = "${userInfo.phone!!.substring(0, 3)}****"
            val maskedPhoneEnd = userInfo.phone!!.substring(7, userInfo.phone!!.length)
            val maskedPhone = "$maskedPhoneStart$maskedPhoneEnd"
            val countryCode = if (userInfo.countryCode.isNullOrEmpty()) "86" else userInfo.countryCode
            account_mobile.text = "+$countryCode $maskedPhone"
        }

        // The WeChat binding row is visible only when login info is cached and its wxopenid is
        // non-empty.
        val loginResp = Hawk.get<LoginResp>("login_user_info")
        if (loginResp != null && !loginResp.userInfo.wxopenid.isNullOrEmpty()) {
            cl_bind_wechat.visibility = View.VISIBLE
        } else {
            cl_bind_wechat.visibility = View.GONE
        }
    }

    /**
     * Because delivery is sticky, an event of type 2066 posted before this fragment subscribed
     * still arrives. It runs on the main thread because it updates a view, and other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1, sticky = true)
    fun onReceiveMsg(eventMessage: EventMessage) {
        when (eventMessage.type) {
            2066 -> {
                // Re-reads user_info so the label reflects the newly stored phone, in the same
                // format as initView.
                val userInfo = Hawk.get<UserInfoResp>("user_info")
                val maskedPhoneStart = "${userInfo.phone!!.substring(0, 3)}****"
                val maskedPhoneEnd = userInfo.phone!!.substring(7, userInfo.phone!!.length)
                val maskedPhone = "$maskedPhoneStart$maskedPhoneEnd"
                val countryCode = if (userInfo.countryCode.isNullOrEmpty()) "86" else userInfo.countryCode
                account_mobile.text = "+$countryCode $maskedPhone"
            }
            else -> {
            }
        }
    }

    override fun doAction() {

    }

    /**
     * The presenter observes this fragment's lifecycle and gets this fragment as its view;
     * initView hands it to all three click listeners.
     */
    override fun initPresenter() {
        mPresenter = AccountSafePresenter()
        lifecycle.addObserver(mPresenter)
        mPresenter.attachView(this)
    }

    /**
     * Opens the password screen with needCheck set to false.
     */
    override fun goSettingPasswd() {
        val intent = Intent(activity, ForgetPasswordActivity::class.java).apply {
            putExtra("needCheck", false)
        }
        startActivity(intent)
    }

    override fun changeBind() {
        startActivity(Intent(activity, BindPhoneActivity::class.java))
    }

    override fun accountCancellation() {
        // Request code 1844 links the result to onActivityResult below.
        startActivityForResult(Intent(activity, AccountCancellationActivity::class.java), 1844)
    }

    /**
     * Only a RESULT_OK for request 1844 closes the host activity; any other code or result leaves
     * it open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (1844 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                activity?.finish()
            }
        }
    }
}

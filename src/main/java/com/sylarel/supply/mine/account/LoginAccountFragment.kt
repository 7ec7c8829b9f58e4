/*
 * Runs the phone-and-password login screen: the presenter is the click listener for its controls,
 * and this fragment implements the contract's View so the presenter can call back into it. On
 * start, the saved account history is fetched to prefill the last-used number and country code. A
 * successful login persists the token and user info with Hawk, posts a sticky event, moves the
 * account to the front of the saved history and closes the host activity. The login button's
 * enabled state is recomputed after every edit of either field.
 */
package com.sylarel.supply.mine.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.LoginResp
import com.sylarel.supply.mine.MineCommonActivity
import com.sylarel.supply.mine.bean.AccountHistoryBean
import com.sylarel.supply.widget.HistoryAccountPop
import com.orhanobut.hawk.Hawk

import org.greenrobot.eventbus.EventBus

class LoginAccountFragment : BaseFragment<LoginAccountPresenter>(), LoginAccountContract.View {
    /**
     * Starts true and is flipped first in setPasswordCanSee, so the first toggle reveals the
     * password.
     */
    private var mHidden = true
    /**
     * Null means history not yet delivered by setAccountHistory, which showHistoryAccount treats
     * differently from an empty list.
     */
    private var mAccounts: ArrayList<AccountHistoryBean>? = null
    /**
     * Built lazily on the first showHistoryAccount call and reused afterwards.
     */
    private var mHistoryPop: HistoryAccountPop? = null

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_account_login
    }

    override fun getExtras(bundle: Bundle) {

    }

    override fun initView(view: View) {
        // One presenter handles all five clicks, so it must tell them apart by the clicked view.
        findViewById<ImageView>(R.id.iv_hidden_passwd)?.setOnClickListener(mPresenter)
        findViewById<Button>(R.id.tv_login)?.setOnClickListener(mPresenter)
        findViewById<TextView>(R.id.tv_forget)?.setOnClickListener(mPresenter)
        findViewById<TextView>(R.id.tv_country_code)?.setOnClickListener(mPresenter)
        findViewById<ImageView>(R.id.iv_account_more)?.setOnClickListener(mPresenter)
        // Both watchers call loginEnable, so the button reflects the current state of both fields.
        findViewById<EditText>(R.id.et_mobile)?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                findViewById<Button>(R.id.tv_login)?.isEnabled = loginEnable()
            }

        })
        findViewById<EditText>(R.id.et_passwd)?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                findViewById<Button>(R.id.tv_login)?.isEnabled = loginEnable()
            }

        })
    }

    override fun initPresenter() {
        mPresenter = LoginAccountPresenter()
        // The presenter observes the fragment lifecycle before the view is attached to it.
        lifecycle.addObserver(mPresenter)
        mPresenter.attachView(this)
    }

    override fun doAction() {
        // False asks for prefilling from the history rather than opening the popup.
        mPresenter.getAccountHistory(false)
    }

    override fun loginSuccess(userInfo: LoginResp) {
        Hawk.put("login_token", userInfo.token)
        Hawk.put("login_user_info", userInfo)
        val message = EventMessage()
        // Sticky, so subscribers that register after this fragment finishes still receive the type
        // 1024 message.
        message.type = 1024
        EventBus.getDefault().postSticky(message)
        // If the history was never loaded (null), the login is not recorded in it.
        mAccounts?.apply {
            val iterator = iterator()
            while (iterator.hasNext()) {
                val bean = iterator.next()
                val account = bean.account
                // Drops any entry with the same account and country code so the list keeps no
                // duplicate; the code comes from the label minus its first character, so "+86"
                // compares as "86".
                if (account == findViewById<EditText>(R.id.et_mobile).text.toString().trim()) {
                    val countryCode = bean.countryCode
                    if (countryCode == findViewById<TextView>(R.id.tv_country_code).text.toString().substring(1, findViewById<TextView>(R.id.tv_country_code).text.toString().length)) {
                        iterator.remove()
                    }
                }
            }
            // The current account goes to index 0, which is the entry setAccountHistory prefills
            // next time.
            mAccounts?.add(0, AccountHistoryBean(findViewById<EditText>(R.id.et_mobile).text.toString().trim(), findViewById<TextView>(R.id.tv_country_code).text.toString().substring(1, findViewById<TextView>(R.id.tv_country_code).text.toString().length)))
            Hawk.put("login_account_history", mAccounts)
        }
        activity?.finish()
    }

    override fun setPasswordCanSee() {
        mHidden = !mHidden
        if (mHidden) {
            // Masked state: the password transformation hides the text and the icon is swapped to
            // match.
            findViewById<EditText>(R.id.et_passwd)?.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            findViewById<EditText>(R.id.et_passwd)?.transformationMethod = PasswordTransformationMethod.getInstance()
            findViewById<ImageView>(R.id.iv_hidden_passwd)?.setImageResource(R.drawable.ic_unhidden_passwd)

        } else {
            findViewById<EditText>(R.id.et_passwd)?.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
            findViewById<EditText>(R.id.et_passwd)?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            findViewById<ImageView>(R.id.iv_hidden_passwd)?.setImageResource(R.drawable.ic_hidden_passwd)
        }
        // Moves the caret to the end, measured on the trimmed text, because changing the
        // transformation would otherwise move it.
        findViewById<EditText>(R.id.et_passwd)?.setSelection(findViewById<EditText>(R.id.et_passwd)?.text.toString().trim { it <= ' ' }.length)
    }

    override fun forgetPassword() {
        activity?.apply {
            val intent = Intent(activity, ForgetPasswordActivity::class.java)
            // The mobile number is forwarded only when it passes the phone check; needCheck is
            // sent in every case.
            if (CommonUtil.isPhoneNumber(this@LoginAccountFragment.findViewById<EditText>(R.id.et_mobile)?.text.toString().trim())) {
                val inputInfo = this@LoginAccountFragment.findViewById<EditText>(R.id.et_mobile)?.text.toString().trim()
                intent.putExtra("inputInfo", inputInfo)
            }
            intent.putExtra("needCheck", true)
            startActivityForResult(intent, 1892)
        }
    }

    override fun doLogin() {
        // Both values are trimmed; the country code label is not passed here.
        mPresenter.doLoginAction(findViewById<EditText>(R.id.et_mobile)?.text.toString().trim(), findViewById<EditText>(R.id.et_passwd)?.text.toString().trim())
    }

    override fun changeCountry() {
        val intent = Intent(activity, MineCommonActivity::class.java)
        intent.putExtra("setting_page_type", "selectcountry")
        // Request code 1890 is what onActivityResult matches to read the chosen country.
        startActivityForResult(intent, 1890)
    }

    override fun showHistoryAccount() {
        if (mHistoryPop == null) {
            // The popup width follows the mobile field's measured width at first creation.
            mHistoryPop = HistoryAccountPop(activity!!, findViewById<EditText>(R.id.et_mobile)?.measuredWidth!!)
        }
        // With no history yet, the presenter fetches it with needShow true, which re-enters this
        // method via setAccountHistory; an empty list or an already visible popup shows nothing.
        if (mAccounts == null) {
            mPresenter.getAccountHistory(true)
        } else if (!mHistoryPop?.isShowing!! && mAccounts?.isNotEmpty()!!) {

            // Picking an entry fills the number and a "+"-prefixed code, then closes the popup.
            mHistoryPop?.setCallBack(object : HistoryAccountPop.ChooseCallback {
                override fun onChoose(mobile: String, countryCode: String) {
                    findViewById<EditText>(R.id.et_mobile)?.setText(mobile)
                    findViewById<TextView>(R.id.tv_country_code)?.text = "+$countryCode"
                    mHistoryPop?.dismiss()
                }

            })
            mHistoryPop?.setAccounts(mAccounts!!)
            mHistoryPop?.showAsDropDown(findViewById<EditText>(R.id.et_mobile))
        }
    }

    /**
     * needShow selects between opening the popup and prefilling the first saved account.
     */
    override fun setAccountHistory(needShow: Boolean, accounts: ArrayList<AccountHistoryBean>) {
        mAccounts = accounts
        if (needShow) {
            showHistoryAccount()
        } else {
            if (accounts.isNotEmpty()) {
                findViewById<EditText>(R.id.et_mobile)?.setText(accounts[0].account)
                findViewById<TextView>(R.id.tv_country_code)?.text = "+" + accounts[0].countryCode
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick with data updates the label, prefixed with "+" so loginSuccess
        // can strip one character back to the code.
        if (requestCode == 1890 && resultCode == Activity.RESULT_OK && data != null) {
            findViewById<TextView>(R.id.tv_country_code)?.text = "+" + data.getStringExtra("data")
        }
    }

    private fun loginEnable(): Boolean {
        // Enabled only when the trimmed mobile passes isPhoneNumber and the password is not blank.
        return CommonUtil.isPhoneNumber(findViewById<EditText>(R.id.et_mobile)?.text.toString().trim()) && findViewById<EditText>(R.id.et_passwd).text.trim().isNotEmpty()
    }

    // Looks up a view inside this fragment's inflated layout.
    private fun <T : View> findViewById(id: Int): T = view!!.findViewById(id)
}

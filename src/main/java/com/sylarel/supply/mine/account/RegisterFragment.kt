/*
 * Runs a registration form: a nickname field and two password fields, with eye icons that show or
 * hide each password. Clicks on the icons and the confirm button go to the RegisterPresenter. The
 * presenter calls back into the view methods here. A shared TextWatcher keeps the confirm button
 * enabled only while the form passes a length check. checkAction builds the request map and hands
 * it to the presenter; registerSuccess posts a sticky event and closes the host activity with
 * RESULT_OK.
 */
package com.sylarel.supply.mine.account

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.RegisterReq
import kotlinx.android.synthetic.main.fragment_register.*
import org.greenrobot.eventbus.EventBus
import com.sylarel.mallbase.base.BaseFragment

class RegisterFragment : BaseFragment<RegisterPresenter>(), RegisterContract.View {
    /**
     * 是否显示密码，默认为隐藏
     */
    private var mHiddenPwd = true
    /**
     * Same flag as mHiddenPwd, but for the confirm-password field; each field toggles on its own.
     */
    private var mHiddenCnf = true

    override fun getLayoutResId(): Int {
        return R.layout.fragment_register
    }

    override fun getExtras(bundle: Bundle) {}

    /**
     * The fragment only posts events (see registerSuccess), so it does not ask the base class to
     * subscribe it.
     */
    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun doAction() {

    }

    /**
     * mPresenter must already exist here, since it is passed as the click listener for the icons
     * and the button.
     */
    override fun initView(view: View) {
        setToolbar()
        iv_hidden_new.setOnClickListener(mPresenter)
        iv_hidden_confirm_pwd.setOnClickListener(mPresenter)
        btn_confirm.setOnClickListener(mPresenter)
        et_nick_name.addTextChangedListener(mTextWatcher)
        et_passwd.addTextChangedListener(mTextWatcher)
        et_confirm_passwd.addTextChangedListener(mTextWatcher)
    }

    /**
     * The presenter observes the fragment lifecycle and then receives this view through
     * attachView.
     */
    override fun initPresenter() {
        mPresenter = RegisterPresenter()
        lifecycle.addObserver(mPresenter)
        mPresenter.attachView(this)
    }

    override fun registerSuccess() {
        val message = EventMessage()
        // Posted as sticky so a subscriber that registers after this activity finishes still
        // receives the message.
        message.type = 1024
        EventBus.getDefault().postSticky(message)
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    override fun setPasswordCanSee() {
        // The flag starts true, so the first tap sets it false and shows the password with the
        // unhidden icon.
        mHiddenPwd = !mHiddenPwd
        if (mHiddenPwd) {
            et_passwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or
                    InputType.TYPE_TEXT_VARIATION_NORMAL
            et_passwd.transformationMethod = PasswordTransformationMethod.getInstance()

        } else {
            et_passwd.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
            et_passwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        iv_hidden_new.setImageResource(
                if (mHiddenPwd)
                    R.drawable.ic_hidden_passwd
                else
                    R.drawable.ic_unhidden_passwd
        )
        // Changing the input type can move the cursor, so it is put back at the trimmed text
        // length; for "ab  " the cursor lands at 2.
        et_passwd.setSelection(et_passwd.text.toString().trim().length)

    }

    override fun setConfirmPasswordCanSee() {
        mHiddenCnf = !mHiddenCnf
        if (mHiddenCnf) {
            et_confirm_passwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or
                    InputType.TYPE_TEXT_VARIATION_NORMAL
            et_confirm_passwd.transformationMethod = PasswordTransformationMethod.getInstance()

        } else {
            et_confirm_passwd.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
            et_confirm_passwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        iv_hidden_confirm_pwd.setImageResource(
                if (mHiddenCnf)
                    R.drawable.ic_hidden_passwd
                else
                    R.drawable.ic_unhidden_passwd
        )
        et_confirm_passwd.setSelection(et_confirm_passwd.text.toString().trim().length)

    }

    override fun checkAction() {
        //判断两次输入密码是否相同
        val confirmPwd = et_confirm_passwd.text.toString().trim()
        val pwd = et_passwd.text.toString().trim()
        // Both values are trimmed first, so "abc123 " and "abc123" count as equal.
        if (confirmPwd != pwd) {
            CommonUtil.showToast(activity, R.string.two_password_not_same)
            return
        }
        //发起网络请求
        val name = et_nick_name.text.toString().trim()
        val passwd = et_passwd.text.toString().trim()
        val passwdConfirm = et_confirm_passwd.text.toString().trim()
        // The three trimmed values are serialized to JSON and wrapped in the parameter map under
        // the given service name.
        val map = HttpUtil.createRequestParamMap("mall.account.mallAccountUpdateInfoApiService", CommonUtil.toJson(RegisterReq(name, passwd, passwdConfirm)))
        mPresenter.registerAction(map)
    }


    /**
     * 昵称不为空且两个密码框均不少于6位时才允许点击
     */
    private val mTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // Runs after every edit in any of the three fields, so the button state always
            // reflects the current text.
            btn_confirm.isEnabled = setButtonEnable()
        }

    }

    /**
     * Example: nickname "a", password "123456", confirm "12345" gives false because the confirm
     * length is 5.
     */
    fun setButtonEnable(): Boolean {
        return et_nick_name.text.toString().trim().isNotEmpty()
                && et_confirm_passwd.text.toString().trim().length >= 6
                && (et_passwd.text.toString().trim().length >= 6)
    }

    /**
     * The title text goes into tv_title instead of the toolbar title; the cast throws if the host
     * is not an AppCompatActivity.
     */
    private fun setToolbar() {
        toolbar.title = ""
        tv_title.setText(R.string.register_finish)
        (activity as AppCompatActivity?)!!.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { activity?.finish() }
    }

    companion object {
        fun newInstance(): RegisterFragment = RegisterFragment()
    }

}

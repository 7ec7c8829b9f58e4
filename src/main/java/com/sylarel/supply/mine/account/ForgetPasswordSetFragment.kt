/*
 * A password-reset screen where the user types a new password twice and submits it as a JSON
 * request. The presenter is the click listener for the two eye icons and the OK button. The
 * fragment answers through the view contract: toggling masking, validating and sending, and
 * passing success on to the host. A needCheck flag from the arguments decides whether the
 * toolbar's back arrow returns to page 0 of ForgetPasswordActivity or closes the activity. Both
 * ForgetPasswordActivity casts mean the fragment must be hosted by that activity.
 */
package com.sylarel.supply.mine.account

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.EditPasswordReq

import kotlinx.android.synthetic.main.fragment_set_passwd.*

class ForgetPasswordSetFragment : BaseFragment<ForgetPasswordSetPresenter>(), ForgetPasswordSetContract.View {
    // Set from the "needCheck" argument in getExtras and read only by the toolbar's back handler;
    // it stays false when the argument is missing.
    private var mHasCheck: Boolean = false
    private var mPhone = ""
    // True means the field is currently masked; the toggle methods flip it before applying the new
    // state.
    private var isHiddenNew = true
    private var isHiddenConfirm = true

    companion object {
        /**
         * The flag is stored under "needCheck", the same key getExtras reads, so the two strings
         * must stay in sync.
         */
        fun newInstance(needCheck: Boolean): ForgetPasswordSetFragment {
            val fragment = ForgetPasswordSetFragment()
            val bundle = Bundle()
            bundle.putBoolean("needCheck", needCheck)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_set_passwd
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    fun setPhoneNumber(phone: String) {
        mPhone = phone
    }

    override fun initView(view: View) {
        iv_hidden_new.setOnClickListener(mPresenter)
        iv_hidden_confirm.setOnClickListener(mPresenter)
        tv_ok.setOnClickListener(mPresenter)
        setToolbar()
        tv_new_passwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // OK is enabled only when both fields hold at least 6 characters, counted before
                // trimming; for example 5 and 8 characters leave it disabled.
                tv_ok.isEnabled = s.toString().length >= 6 && tv_confirm_passwd.text.toString().length >= 6
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        tv_confirm_passwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Mirrors the other watcher, so whichever field changes last decides the button
                // state.
                tv_ok.isEnabled = s.toString().length >= 6 && tv_new_passwd.text.toString().length >= 6
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun doAction() {

    }

    override fun initPresenter() {
        mPresenter = ForgetPasswordSetPresenter()
        // The presenter must exist before initView registers it as the click listener on three
        // views.
        lifecycle.addObserver(mPresenter)
        mPresenter.attachView(this)
    }

    override fun getExtras(bundle: Bundle) {
        mHasCheck = bundle.getBoolean("needCheck", false)
    }

    override fun setPasswordSuccess() {
        (activity as ForgetPasswordActivity).setPasswordSuccess()
    }

    override fun setPasswordCanSee() {
        isHiddenNew = !isHiddenNew

        // Masking is decided by the transformation method: PasswordTransformationMethod hides
        // characters and HideReturnsTransformationMethod shows them as plain text.
        if (isHiddenNew) {
            tv_new_passwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            tv_new_passwd.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            tv_new_passwd.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
            tv_new_passwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        iv_hidden_new.setImageResource(if (isHiddenNew) R.drawable.ic_unhidden_passwd else R.drawable.ic_hidden_passwd)
        // Puts the cursor at the length of the trimmed text; for "abc12  " that is 5, just before
        // the trailing spaces.
        tv_new_passwd.setSelection(tv_new_passwd.text.toString().trim().length)
    }

    override fun setConfirmPasswordCanSee() {
        isHiddenConfirm = !isHiddenConfirm

        if (isHiddenConfirm) {
            tv_confirm_passwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            tv_confirm_passwd.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            tv_confirm_passwd.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
            tv_confirm_passwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        iv_hidden_confirm.setImageResource(if (isHiddenConfirm) R.drawable.ic_unhidden_passwd else R.drawable.ic_hidden_passwd)
        tv_confirm_passwd.setSelection(tv_confirm_passwd.text.toString().trim().length)
    }

    override fun checkAction() {
        // The fields are compared after trimming, so "abc123 " matches "abc123"; on a mismatch
        // only a toast is shown and no request is made.
        if (tv_new_passwd.text.toString().trim() != tv_confirm_passwd.text.toString().trim()) {
            CommonUtil.showToast(activity, R.string.two_password_not_same)
            return
        }
        // The trimmed new and confirm values go into EditPasswordReq, which is serialized to JSON
        // and wrapped with the service name into the request parameter map.
        val map = HttpUtil.createRequestParamMap("mall.account.mallAccountUpdatePassApiService", CommonUtil.toJson(EditPasswordReq(tv_new_passwd
                .text.toString().trim(), tv_confirm_passwd.text.toString().trim())))
        mPresenter.updatePassword(map)
    }

    private fun setToolbar() {
        // The title is cleared so that only tv_title's text shows in the toolbar.
        toolbar.setTitle("")
        tv_title.setText(R.string.set_password)
        (activity as AppCompatActivity?)!!.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            // When needCheck was set, back returns to page 0 of the host instead of closing it.
            if (mHasCheck) {
                (activity as ForgetPasswordActivity).showCurrentPage(0, "")
            } else {
                activity?.finish()
            }
        }
    }

}

/*
 * Runs a login screen where the user signs in with a phone number and an SMS code. The presenter
 * handles the four clickable views. The `LoginMobileContract.View` overrides either build request
 * maps or apply results to the views. Typing a valid number enables the send button. A successful
 * send locks that button behind a 60-second countdown, and a six-character code enables the
 * confirm button. On login, the token and response go into Hawk and the number moves to the front
 * of the saved history. Then the screen either opens a register page or posts a sticky event and
 * finishes the activity.
 */
package com.sylarel.supply.mine.account

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.CheckMsgReq
import com.sylarel.supply.http.bean.LoginResp
import com.sylarel.supply.http.bean.SendMsgReq
import com.sylarel.supply.http.bean.SendMsgResp
import com.sylarel.supply.mine.MineCommonActivity
import com.sylarel.supply.mine.bean.AccountHistoryBean
import com.sylarel.supply.utils.UrlClickableSpan
import com.sylarel.supply.widget.HistoryAccountPop
import com.orhanobut.hawk.Hawk

import org.greenrobot.eventbus.EventBus

class LoginMobileFragment : BaseFragment<LoginMobilePresenter>(), LoginMobileContract.View {
    /**
     * Response from the last successful code send. `checkMsgCode` uses its `bizId`, or the typed
     * number while this is still null.
     */
    private var mMsgResp: SendMsgResp? = null
    /**
     * Saved login history. Null means it has not been loaded yet, so `showHistoryAccount` asks the
     * presenter to load it with `needShow` set to true.
     */
    private var mAccounts: ArrayList<AccountHistoryBean>? = null
    /**
     * Built on the first `showHistoryAccount` call and reused afterwards.
     */
    private var mHistoryPop: HistoryAccountPop? = null

    override fun initView(view: View) {
        // The presenter is the shared listener for all four views and receives the clicked `View`
        // in `onClick`.
        this.view!!.findViewById<Button>(R.id.tv_ok).setOnClickListener(mPresenter)
        this.view!!.findViewById<TextView>(R.id.tv_send).setOnClickListener(mPresenter)
        this.view!!.findViewById<TextView>(R.id.tv_country_code).setOnClickListener(mPresenter)
        this.view!!.findViewById<ImageView>(R.id.iv_account_more).setOnClickListener(mPresenter)
        this.view!!.findViewById<EditText>(R.id.tv_mobile).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, so the send button is enabled only while the text passes
                // `CommonUtil.isPhoneNumber`.
                this@LoginMobileFragment.view!!.findViewById<TextView>(R.id.tv_send).isEnabled = CommonUtil.isPhoneNumber(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        this.view!!.findViewById<EditText>(R.id.tv_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Confirm needs exactly six characters of code and a valid number. For example,
                // five characters keep it disabled.
                this@LoginMobileFragment.view!!.findViewById<Button>(R.id.tv_ok).isEnabled = s.toString().length == 6 && CommonUtil.isPhoneNumber(this@LoginMobileFragment.view!!.findViewById<EditText>(R.id.tv_mobile).text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        setSpanText()
    }

    private fun setSpanText() {
        val noticeStr = getString(R.string.login_notice)
        val spanText = SpannableString(noticeStr)
        //用户服务协议
        val fuwuProtocl = UrlClickableSpan("https://about.mall.example/yhxy/index.html")
        val fuwuStr = getString(R.string.login_notice_fuwu)
        // Each span covers the first occurrence of its phrase in the notice, from that index to
        // index plus phrase length.
        val fuwuIndex = noticeStr.indexOf(fuwuStr)
        spanText.setSpan(fuwuProtocl, fuwuIndex, fuwuIndex + fuwuStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        //用户隐私协议
        val yinsiProtocl = UrlClickableSpan("https://about.mall.example/ysxy/index.html")
        val yinsiStr = getString(R.string.login_notice_yinsi)
        val yinsiIndex = noticeStr.indexOf(yinsiStr)
        spanText.setSpan(yinsiProtocl, yinsiIndex, yinsiIndex + yinsiStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The spans only respond to taps once `LinkMovementMethod` is set. Without it the text
        // renders but nothing is clickable.
        view!!.findViewById<TextView>(R.id.tv_notice).movementMethod = LinkMovementMethod.getInstance()
        view!!.findViewById<TextView>(R.id.tv_notice).text = spanText
    }

    override fun getExtras(bundle: Bundle) {

    }

    override fun initPresenter() {
        mPresenter = LoginMobilePresenter()
        // The presenter observes this fragment's lifecycle before it is attached to the view.
        lifecycle.addObserver(mPresenter)
        mPresenter.attachView(this)
    }

    override fun doAction() {
        // With `needShow` false, `setAccountHistory` pre-fills the fields from the newest entry
        // instead of opening the popup.
        mPresenter.getAccountHistory(false)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_mobile_login
    }

    override fun sendMsgCode() {
        // Only the trimmed number goes into the request body. The country code field is not read
        // here.
        val map = HttpUtil.createRequestParamMap("mall.mobile.getRegMobileMsgSend",
                CommonUtil.toJson(SendMsgReq(view!!.findViewById<EditText>(R.id.tv_mobile).text.toString().trim())))
        mPresenter.sendMsgCode(HttpConstant.SEND_MESSAGE_CODE, map)
    }

    override fun sendMsgSuccess(resp: SendMsgResp) {
        // The button stays disabled and recoloured until the timer's `onFinish` restores it.
        view!!.findViewById<TextView>(R.id.tv_send).isEnabled = false
        mTimer.start()
        mMsgResp = resp
        view!!.findViewById<TextView>(R.id.tv_send).setTextColor(Color.parseColor("#999999"))
        view!!.findViewById<EditText>(R.id.tv_code).requestFocus()
    }

    override fun checkMsgCode() {
        // The third argument is the `bizId` from the last send, or the typed number if no send has
        // succeeded yet.
        val map = HttpUtil.createRequestParamMap("mall.mobile.getMobileMsgCheck",
                CommonUtil.toJson(CheckMsgReq(view!!.findViewById<EditText>(R.id.tv_code).text.toString().trim(),
                        view!!.findViewById<EditText>(R.id.tv_mobile).text.toString().trim(),
                        if (mMsgResp == null) view!!.findViewById<EditText>(R.id.tv_mobile).text.toString().trim() else mMsgResp!!.bizId)))
        mPresenter.checkMsgCode(HttpConstant.VERIFY_MESSAGE_CODE, map)
    }

    override fun quickLogin() {
        val map = HashMap<String, Any>()
        // `substring(1)` drops the leading character, which this fragment writes as a plus sign.
        // For example, "+44" becomes "44".
        val countryCode = view!!.findViewById<TextView>(R.id.tv_country_code).text.toString().substring(1)
        map.put("countryCode", countryCode)
        map.put("loginName", view!!.findViewById<EditText>(R.id.tv_mobile).text.toString().trim())
        map.put("ckcode", view!!.findViewById<EditText>(R.id.tv_code).text.toString().trim())
        mPresenter.mobileLogin(HttpConstant.MOBILE_LOGIN_CODE, map)
    }

    override fun quickLoginSuccess(resp: LoginResp) {
        //写入数据
        Hawk.put("login_token", resp.token)
        Hawk.put("login_user_info", resp)

        // History is updated only if it has been loaded. Entries with the same number and country
        // code are removed first, so the current login appears once at the front. For example, [B,
        // A] becomes [A, B] after logging in as A.
        if (mAccounts != null) {
            val iterator = mAccounts!!.iterator()
            while (iterator.hasNext()) {
                val account = iterator.next()
                if (account.account == view!!.findViewById<EditText>(R.id.tv_mobile).text.toString().trim()) {
                    if (account.countryCode == view!!.findViewById<TextView>(R.id.tv_country_code).text.toString().substring(1, view!!.findViewById<TextView>(R.id.tv_country_code).text.toString().length)) {
                        iterator.remove()
                    }
                }
            }
            if (mAccounts != null) {
                mAccounts!!.add(0, AccountHistoryBean(view!!.findViewById<EditText>(R.id.tv_mobile).text.toString().trim(), view!!.findViewById<TextView>(R.id.tv_country_code).text.toString().substring(1, view!!.findViewById<TextView>(R.id.tv_country_code).text.toString().length)))
            }
            Hawk.put("login_mobile_history", mAccounts)
        }

        // The register page is started through the activity, so its result for request code 1892
        // reaches the activity's `onActivityResult`, not this fragment's.
        if (resp.userInfo.isNew) {
            val intent = Intent(activity, MineCommonActivity::class.java)
            intent.putExtra("setting_page_type", "register")
            activity!!.startActivityForResult(intent, 1892)
        } else {
            // Other users get a sticky `EventMessage` of type 1024. EventBus keeps sticky events
            // for subscribers that register after this activity has finished.
            val event = EventMessage()
            event.type = 1024
            EventBus.getDefault().postSticky(event)
            activity!!.finish()
        }
    }

    override fun selectCountry() {
        val intent = Intent(activity, MineCommonActivity::class.java)
        intent.putExtra("setting_page_type", "selectcountry")
        // Started on the fragment, so the result for request code 1890 returns to this fragment's
        // `onActivityResult`.
        startActivityForResult(intent, 1890)
    }

    override fun showHistoryAccount() {
        if (mHistoryPop == null) {
            // The popup width is the mobile field's measured width at the time of the first call.
            mHistoryPop = HistoryAccountPop(activity!!, view!!.findViewById<EditText>(R.id.tv_mobile).measuredWidth)
        }
        // `setAccountHistory` with `needShow` true calls back into this method once the list
        // arrives.
        if (mAccounts == null) {
            mPresenter.getAccountHistory(true)
            return
        }
        // Nothing is shown if the popup is already open or the history is empty.
        if (mHistoryPop!!.isShowing || mAccounts!!.isEmpty()) {
            return
        }
        if (mHistoryPop != null) {
            // Choosing an entry fills the number, adds the plus back before the country code, and
            // closes the popup.
            mHistoryPop!!.setCallBack(object : HistoryAccountPop.ChooseCallback {
                override fun onChoose(mobile: String, countryCode: String) {
                    view!!.findViewById<EditText>(R.id.tv_mobile).setText(mobile)
                    view!!.findViewById<TextView>(R.id.tv_country_code).text = "+$countryCode"
                    if (mHistoryPop != null) {
                        mHistoryPop!!.dismiss()
                    }
                }
            })
        }
        if (mHistoryPop != null) {
            mHistoryPop!!.setAccounts(mAccounts!!)
        }
        if (mHistoryPop != null) {
            mHistoryPop!!.showAsDropDown(view!!.findViewById<EditText>(R.id.tv_mobile))
        }
    }

    override fun setAccountHistory(needShow: Boolean, accounts: ArrayList<AccountHistoryBean>) {
        mAccounts = accounts
        // With `needShow` true this returns to `showHistoryAccount`, now that `mAccounts` is set.
        // Otherwise the first entry, if there is one, pre-fills both fields.
        if (needShow) {
            showHistoryAccount()
        } else if (!accounts.isEmpty()) {
            view!!.findViewById<EditText>(R.id.tv_mobile).setText(accounts[0].account)
            view!!.findViewById<TextView>(R.id.tv_country_code).text = "+" + accounts[0].countryCode
        }
    }

    /**
     * Runs for 60 seconds with one tick per second. It starts in `sendMsgSuccess` and is cancelled
     * in `onDestroyView`, because its callbacks use `view!!`.
     */
    private val mTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Seconds are integer-divided. For example, 59,400 ms left shows 59.
            val showStr = getString(R.string.wait_senconds, millisUntilFinished / 1000)
            view!!.findViewById<TextView>(R.id.tv_send).text = showStr
        }

        override fun onFinish() {
            view!!.findViewById<TextView>(R.id.tv_send).setText(R.string.send_code)
            view!!.findViewById<TextView>(R.id.tv_send).setTextColor(Color.parseColor("#FA3E3D"))
            view!!.findViewById<TextView>(R.id.tv_send).isEnabled = true
        }
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful country selection with data updates the field. The code arrives in the
        // "data" extra and is shown with a plus prefix.
        if (requestCode == 1890 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                var code = data.getStringExtra("data")
                view!!.findViewById<TextView>(R.id.tv_country_code).text = "+$code"
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops further `onTick` and `onFinish` calls, which would hit `view!!` after the view is
        // gone.
        mTimer.cancel()
    }
}

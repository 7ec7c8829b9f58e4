/*
 * Verifies a phone number by SMS code in one of two modes, chosen by the "type" argument read in
 * getExtras: mode 0 lets the user type a number and pick a country code, and mode 1 shows a fixed,
 * masked number passed as "mobile". Taps on the send and confirm views go to the presenter, which
 * calls back into sendMsgCode and checkMsgCode to build the request maps. A successful send stores
 * the response and starts a one-minute cooldown on the send view. In mode 0, quickLogin logs in
 * with the code, saves the token in Hawk, posts a sticky event and moves ForgetPasswordActivity to
 * its next page; in mode 1 it moves BindPhoneActivity to its next page instead.
 */
package com.sylarel.supply.mine.account

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatActivity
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
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.fragment_verify_phone.*
import org.greenrobot.eventbus.EventBus

class ForgetPasswordCheckFragment : BaseFragment<ForgetPasswordCheckPresenter>(), ForgetPasswordCheckContract.View {

    /**
     * Null until a code has been sent; checkMsgCode takes the bizId from here.
     */
    private var mMsgResp: SendMsgResp? = null
    /**
     * 0 or 1 decides the mode; any other value wires only the code watcher, and checkEnable then
     * always returns false.
     */
    private var mType: Int = 0
    /**
     * Stays empty unless the arguments carry "mobile".
     */
    private var mPhone: String = ""

    /**
     * The host must be an AppCompatActivity, or the cast below throws.
     */
    private fun setToolbar(){
        toolbar.title = ""
        tv_title.setText(R.string.verify_phone)
        (activity as AppCompatActivity?)!!.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            activity?.finish()
        }
    }

    /**
     * Runs for 60 s with a tick every 1 s; onFinish restores the label, the colour and the enabled
     * state that sendMsgSuccess changed.
     */
    private var mTimer: CountDownTimer = object : CountDownTimer(60000, 1000){
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 42500 ms left shows as 42.
            tv_send.text = getString(R.string.wait_senconds,millisUntilFinished/1000)
        }

        override fun onFinish() {
            tv_send.setText(R.string.send_code)
            tv_send.setTextColor(Color.parseColor("#FA3E3D"))
            tv_send.isEnabled = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here stops later ticks from writing to tv_send after its view is gone.
        mTimer.cancel()
    }

    override fun initView(view: View) {
        setToolbar()
        // The presenter is itself the OnClickListener for these views.
        tv_send.setOnClickListener(mPresenter)
        tv_ok.setOnClickListener(mPresenter)
        iv_account_more.visibility = View.GONE
        // The confirm button's state is recomputed by checkEnable after every edit to the code.
        tv_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tv_ok.isEnabled = checkEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        if (mType == 0) {
            tv_country_code.setOnClickListener(mPresenter)
            tv_mobile.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Sending is allowed only while the typed text passes
                    // CommonUtil.isPhoneNumber.
                    tv_send.isEnabled = CommonUtil.isPhoneNumber(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            // Prefills a passed-in number only if it is valid, and then enables sending without
            // waiting for an edit.
            if (CommonUtil.isPhoneNumber(mPhone)) {
                tv_mobile.setText(mPhone)
                tv_send.isEnabled = true
            }
        }else if (mType == 1){
            // Mask the middle digits of the bound phone number
            tv_mobile.setText(mPhone.substring(0, 3) + "****" + mPhone.substring(7, mPhone.length))
            // The number is fixed in this mode, for example "12345678901" shown as "123****8901",
            // so the field is locked and sending is enabled at once.
            tv_mobile.isEnabled = false
            tv_send.isEnabled = true
        }
    }

    /**
     * Returns true only when the trimmed code has exactly 6 characters and the number, typed in
     * mode 0 or stored in mode 1, is valid.
     */
    private fun checkEnable(): Boolean {
        if (mType == 0){
            if (tv_code.text.toString().trim().length == 6 && CommonUtil.isPhoneNumber(tv_mobile.text.toString())){
                return true
            }
        }else if (mType == 1){
            if (tv_code.text.toString().trim().length == 6 && CommonUtil.isPhoneNumber(mPhone)){
                return true
            }
        }
        return false
    }

    override fun initPresenter() {
        mPresenter = ForgetPasswordCheckPresenter()
        // The presenter observes the fragment's lifecycle before it is attached to this view.
        lifecycle.addObserver(mPresenter)
        mPresenter.attachView(this)
    }

    override fun getExtras(bundle: Bundle) {
        if (bundle.containsKey("mobile")){
            mPhone = bundle.getString("mobile","")
        }
        mType = bundle.getInt("type", 0)
    }

    override fun doAction() {
    }

    override fun sendMsgCode() {
        // Mode 0 sends the typed number; every other mode sends mPhone.
        val mobile = if (mType == 0) {
            tv_mobile.text.toString().trim()
        } else {
            mPhone
        }
        val map = HttpUtil.createRequestParamMap("mall.mobile.getRegMobileMsgSend", CommonUtil.toJson(SendMsgReq(mobile)))
        mPresenter.sendMsgCode(HttpConstant.SEND_MESSAGE_CODE, map)
    }

    override fun sendMsgSuccess(msgResp: SendMsgResp) {
        mMsgResp = msgResp
        // Stays disabled until the timer's onFinish turns it back on.
        tv_send.isEnabled = false
        mTimer.start()
        tv_send.setTextColor(Color.parseColor("#999999"))
    }

    override fun checkMsgCode() {
        CommonUtil.hideSoftKeyboard(activity, tv_mobile)
        CommonUtil.hideSoftKeyboard(activity, tv_code)
        val code = tv_code.text.toString().trim()
        val mobile = if (mType == 0) {
            tv_mobile.text.toString().trim()
        } else {
            mPhone
        }
        // If no code has been sent yet, the typed number is used as bizId.
        val bizId = if (mMsgResp == null) {
            tv_mobile.text.toString().trim()
        } else {
            mMsgResp!!.bizId
        }
        val map = HttpUtil.createRequestParamMap("mall.mobile.getMobileMsgCheck", CommonUtil.toJson(CheckMsgReq(code, mobile, bizId)))
        mPresenter.checkMsgCode(HttpConstant.VERIFY_MESSAGE_CODE, map)
    }

    override fun quickLogin() {
        if(mType == 0) {
            val map = HashMap<String, Any>()
            // Drops the leading "+" that onActivityResult adds, so "+44" becomes "44".
            map["countryCode"] = tv_country_code.text.toString().substring(1)
            map["loginName"] = tv_mobile.text.toString().trim()
            map["ckcode"] = tv_code.text.toString().trim()
            mPresenter.quickLogin(HttpConstant.MOBILE_LOGIN_CODE, map)
        } else if (mType == 1){
            (activity as BindPhoneActivity).changeShowPage(1)
        }
    }

    override fun quickLoginSuccess(loginResp: LoginResp) {
        // Saves the token and the whole response under separate Hawk keys.
        Hawk.put("login_token", loginResp.token)
        Hawk.put("login_user_info", loginResp)
        val message = EventMessage()
        message.type = 1024
        // Because the event is sticky, subscribers that register after this post still receive
        // type 1024.
        EventBus.getDefault().postSticky(message)
        goSetPasswordPage()
    }

    override fun goSetPasswordPage() {
        // Each mode requires its own host activity, and the cast throws if the host differs.
        if (mType == 0) {
            (activity as ForgetPasswordActivity).showCurrentPage(1, tv_mobile.text.toString().trim())
        } else if (mType == 1){
            (activity as BindPhoneActivity).changeShowPage(1)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_verify_phone
    }

    override fun changeCountry() {
        val intent = Intent(activity, MineCommonActivity::class.java)
        intent.putExtra("setting_page_type", "selectcountry")
        // The request code 1890 is the one onActivityResult checks for.
        startActivityForResult(intent, 1890)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that returns data updates the code, with "+" added in front of
        // the "data" extra.
        if (requestCode == 1890 && resultCode == Activity.RESULT_OK && data != null){
            tv_country_code.text = "+" + data.getStringExtra("data")
        }
    }

    /**
     * This fragment posts to EventBus in quickLoginSuccess but declares no subscriber methods of
     * its own.
     */
    override fun isRegisterEventBus(): Boolean {
        return false
    }

    companion object {
        /**
         * An empty mobile is left out of the bundle, so getExtras keeps mPhone as ""; type
         * defaults to 0.
         */
        fun newInstance(mobile: String, type: Int =0): ForgetPasswordCheckFragment {
            val fragment = ForgetPasswordCheckFragment()
            val bundle = Bundle()
            if (mobile.isNotEmpty()) {
                bundle.putString("mobile",mobile)
            }
            bundle.putInt("type",type)
            fragment.arguments = bundle
            return fragment
        }
    }
}

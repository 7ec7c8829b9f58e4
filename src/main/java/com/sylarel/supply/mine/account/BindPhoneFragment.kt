/*
 * Collects a phone number and a six-character code. It submits them as a WeChat first login when
 * the isFirst argument is true, or as a change of the bound phone otherwise. The send, confirm and
 * country-code views use the presenter as their click listener, and text watchers enable or
 * disable the buttons. A successful code send starts a 60-second countdown on the send button.
 * Both success handlers rewrite cached records in Hawk, post a sticky EventBus event and close the
 * host activity.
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
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.ChangeBindPhoneReq
import com.sylarel.supply.http.bean.LoginResp
import com.sylarel.supply.http.bean.SendMsgReq
import com.sylarel.supply.http.bean.SendMsgResp
import com.sylarel.supply.http.bean.UserInfoResp
import com.sylarel.supply.mine.MineCommonActivity
import com.orhanobut.hawk.Hawk

import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_bind_phone.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class BindPhoneFragment : BaseFragment<BindPhonePresenter>(), BindPhoneContract.View {
    override fun getLayoutResId(): Int {
        return R.layout.fragment_bind_phone
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    companion object {
        /**
         * The flag is stored under "isFirst" and read back into mFirst by getExtras.
         */
        fun newInstance(first: Boolean): BindPhoneFragment {
            val fragment = BindPhoneFragment()
            val bundle = Bundle()
            bundle.putBoolean("isFirst", first)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun doAction() {

    }

    override fun getExtras(bundle: Bundle) {
        mFirst = bundle.getBoolean("isFirst")
    }

    // True when binding follows a first WeChat login rather than a phone change
    private var mFirst = false
    override fun initPresenter() {
        mPresenter = BindPhonePresenter()
        mPresenter.attachView(this)
        lifecycle.addObserver(mPresenter)
    }

    // Resend countdown for the verification code button
    private val mTimer = object : CountDownTimer(60 * 1000, 1000) {
        // Undoes what sendMessageSuccess changed: the label, the color and the disabled state.
        override fun onFinish() {
            tv_send.setText(R.string.send_code)
            tv_send.setTextColor(Color.parseColor("#FA3E3D"))
            tv_send.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            tv_send.text = getString(R.string.wait_senconds, millisUntilFinished / 1000)
        }
    }

    private fun setToolbar() {
        // Called from initView, when the fragment view exists for view!! to resolve.
        val tv_title = view!!
                .findViewById<TextView>(R.id.tv_title)
        toolbar
                .setTitle("")
        tv_title.setText(R.string.bind_phone)
        (activity as AppCompatActivity?)!!
                .setSupportActionBar(toolbar)
        toolbar
                .setNavigationOnClickListener { activity?.finish() }
    }

    override fun initView(view: View) {
        setToolbar()

        tv_send.setOnClickListener(mPresenter)
        tv_ok.setOnClickListener(mPresenter)
        tv_country_code.setOnClickListener(mPresenter)
        iv_account_more.visibility = View.GONE
        tv_mobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Send needs only a valid trimmed number. Confirm also needs a code of exactly 6
                // characters, so "12345" keeps it disabled.
                tv_send.isEnabled = CommonUtil.isPhoneNumber(s.toString().trim())
                tv_ok.isEnabled = if (tv_code.text.toString().trim().length == 6)
                    CommonUtil.isPhoneNumber(s.toString().trim()) else false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int,
                                       before: Int, count: Int) {

            }
        })

        tv_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Both watchers compute the same confirm condition, so the button follows
                // whichever field changed last.
                tv_ok.isEnabled = if (s.toString().length == 6)
                    CommonUtil.isPhoneNumber(tv_mobile.text.toString()) else false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    override fun changeCountry() {
        val intent = Intent(activity, MineCommonActivity::class.java)
        intent.putExtra("setting_page_type",
                "selectcountry")
        // Request code 1890 is matched again in onActivityResult.
        startActivityForResult(intent, 1890)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1890 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val code = data.getStringExtra("data")
                // The "+" prefix added here is removed again by substring(1) in bindPhoneSuccess.
                tv_country_code.text = "+$code"
            }
        }
    }

    override fun sendMessage() {
        // The request map carries the service name and the JSON of a SendMsgReq built from the
        // trimmed number.
        val map = HttpUtil.createRequestParamMap("mall.mobile.getRegMobileMsgSend",
                CommonUtil.toJson(SendMsgReq(tv_mobile.text.toString().trim())))
        mPresenter.sendMessage(HttpConstant.SEND_MESSAGE_CODE, map)
    }

    override fun bindPhone() {
        CommonUtil.hideSoftKeyboard(activity, tv_mobile)
        CommonUtil.hideSoftKeyboard(activity, tv_code)
        if (mFirst) {
            // The login map combines fields from the WeChat JSON cached under "wechat_login_info"
            // with the typed number and code.
            val info = Hawk.get<String>("wechat_login_info")
            val jsonObject = JSONObject(info)

            val map = HashMap<String, Any>()
            map["wxopenid"] = jsonObject.optString("openid")
            map["headPic"] = jsonObject.optString("headimgurl")
            map["nickname"] = jsonObject.optString("nickname")
            map["loginName"] = tv_mobile.text.toString().trim()
            map["ckcode"] = tv_code.text.toString().trim()

            mPresenter.wechatLogin(map)
        } else {
            // Without mFirst, the number and code go to the service that updates the account's
            // login name.
            val changeBindPhoneMap = HttpUtil.createRequestParamMap(
                    "mall.account.mallAccountUpdateLoginNameApiService", CommonUtil.toJson(ChangeBindPhoneReq(
                    tv_mobile.text.toString().trim(), tv_code.text.toString().trim())))
            mPresenter.bindPhone(HttpConstant.CHANGE_BIND_PHONE_CODE, changeBindPhoneMap)
        }
    }

    override fun sendMessageSuccess(msgResp: SendMsgResp) {
        // The button stays disabled until the timer's onFinish enables it again.
        tv_send.isEnabled = false
        mTimer.start()
        tv_send.setTextColor(Color.parseColor("#999999"))
    }

    override fun bindPhoneSuccess() {
        val userInfo = Hawk.get<LoginResp>("login_user_info")
        val info = Hawk.get<UserInfoResp>("user_info")
        // The new number goes into both cached records, login_user_info and user_info, so they
        // agree.
        userInfo.userInfo.phone = tv_mobile.text.toString().trim()

        // A name that was just the old phone number follows the new number
        if (info.name == info.phone) {
            info.name = tv_mobile.text.toString().trim()
        }

        info.loginName = tv_mobile.text.toString().trim()
        info.phone = tv_mobile.text.toString().trim()
        info.countryCode = tv_country_code.text.toString().substring(1)


        // Both records are written back because Hawk.get values are changed here in memory only.
        Hawk.put("login_user_info", userInfo)
        Hawk.put("user_info", info)
        CommonUtil.showToast(activity, R.string.bind_phone_success)

        val event = EventMessage()
        event.type = 2066
        // postSticky keeps the event available to subscribers that register after this call.
        EventBus.getDefault().postSticky(event)

        activity?.finish()
    }

    override fun wechatLoginSuccess(userInfo: LoginResp) {
        // The token and full login response replace any earlier cached login.
        Hawk.put("login_token", userInfo.token)
        Hawk.put("login_user_info", userInfo)

        // Casting requires the host to be BindPhoneActivity, whose wechatLoginFinish sets
        // RESULT_OK before the finish below.
        val activity = activity as BindPhoneActivity
        activity.wechatLoginFinish()

        val event = EventMessage()
        event.type = 1024
        EventBus.getDefault().postSticky(event)

        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops onTick and onFinish from touching views after they are destroyed.
        mTimer.cancel()
    }

}

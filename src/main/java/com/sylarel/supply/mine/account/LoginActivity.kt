package com.sylarel.supply.mine.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.LoginResp
import com.orhanobut.hawk.Hawk
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Login screen: SMS-code login and password login on two pages, plus WeChat login. The WeChat
 * profile comes back from the WeChat authorisation as Hawk "wechat_login_info" (JSON with openid,
 * headimgurl, nickname) and is sent to the server when this screen resumes.
 */
class LoginActivity : BaseActivity<LoginPresenter>(), LoginContract.View, View.OnClickListener {

    private lateinit var mFragments: ArrayList<Fragment>
    private var mWeChatApi: IWXAPI? = null
    private var mWaitWechat = false

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initPresenter() {
        mPresenter = LoginPresenter()
        lifecycle.addObserver(mPresenter!!)
        mPresenter?.attachView(this)
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun getExtras(bundle: Bundle) {
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login_mobile).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login_account).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login_wechat).setOnClickListener(this)

        mFragments = ArrayList()
        mFragments.add(LoginMobileFragment())
        mFragments.add(LoginAccountFragment())
        val vpContent = findViewById<ViewPager>(R.id.vp_content)
        vpContent.adapter = CommonFragmentAdapter(supportFragmentManager, mFragments)
        vpContent.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                setTabSelected(position)
            }
        })
        setTabSelected(0)
    }

    override fun doAction() {
    }

    private fun setTabSelected(position: Int) {
        val selected = ContextCompat.getColor(this, R.color.text_color_red)
        val normal = ContextCompat.getColor(this, R.color.text_color_666)
        findViewById<TextView>(R.id.tv_login_mobile).setTextColor(if (position == 0) selected else normal)
        findViewById<TextView>(R.id.tv_login_account).setTextColor(if (position == 1) selected else normal)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_login_mobile -> findViewById<ViewPager>(R.id.vp_content).currentItem = 0
            R.id.tv_login_account -> findViewById<ViewPager>(R.id.vp_content).currentItem = 1
            R.id.tv_login_wechat -> startWechatAuth()
        }
    }

    /**
     * Asks WeChat for authorisation; the profile it leaves in Hawk is picked up in onResume.
     */
    private fun startWechatAuth() {
        if (mWeChatApi == null) {
            mWeChatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
            mWeChatApi?.registerApp("YOUR_WECHAT_APP_ID")
        }
        if (mWeChatApi?.isWXAppInstalled != true) {
            CommonUtil.showToast(this, R.string.login_wechat_not_installed)
            return
        }
        Hawk.delete("wechat_login_info")
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "supply_login"
        mWaitWechat = mWeChatApi?.sendReq(req) == true
    }

    override fun onResume() {
        super.onResume()
        if (mWaitWechat && Hawk.contains("wechat_login_info")) {
            mWaitWechat = false
            val info = JSONObject(Hawk.get<String>("wechat_login_info"))
            val map = HashMap<String, Any>()
            map["wxopenid"] = info.optString("openid")
            map["headPic"] = info.optString("headimgurl")
            map["nickname"] = info.optString("nickname")
            showLoading("", R.string.data_loading, true)
            mPresenter?.doWechatLoginAction(map)
        }
    }

    override fun wechatLoginSuccess(resp: LoginResp) {
        dismissLoading()
        Hawk.put("login_token", resp.token)
        Hawk.put("login_user_info", resp)
        val message = EventMessage()
        message.type = 1024
        EventBus.getDefault().postSticky(message)
        finish()
    }

    /**
     * A WeChat account with no phone yet goes on to bind one, which also completes the login.
     */
    override fun isWechatRegister(registered: Boolean) {
        dismissLoading()
        if (!registered) {
            startActivityForResult(Intent(this, BindPhoneActivity::class.java), 1892)
        }
    }

    /**
     * 1892 comes back from registering a new mobile user or binding a phone to WeChat; both end
     * logged in.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1892 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}

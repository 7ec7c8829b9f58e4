/*
 * Lets the logged-in user request an SMS code and submit an account-deactivation request with a
 * reason. Clicks on the send and submit views go to the presenter, which is also the lifecycle
 * observer. The activity builds each request map and hands it back to the presenter with a request
 * code. After a code is sent, a 60-second countdown locks the send view. cancellation() shows a
 * dialog whose confirm button posts a sticky event, returns RESULT_OK to the caller and closes the
 * screen.
 */
package com.sylarel.supply.mine

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.R
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.AccountCancellationReq
import com.sylarel.supply.http.bean.SendMsgReq
import com.sylarel.supply.http.bean.SendMsgResp
import com.sylarel.supply.http.bean.UserInfoResp
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.activity_account_cancellation.*
import org.greenrobot.eventbus.EventBus

class AccountCancellationActivity :
    BaseActivity<AccountCancellationPresenter>(),
    AccountCancellationContract.View {

    /**
     * Holds the last successful send-code response; it is null until sendMsgSuccess sets it.
     */
    private var mMsgResp: SendMsgResp? = null

    /**
     * Counts down 60 seconds in 1-second ticks and relabels the send view; only sendMsgSuccess
     * starts it, and onDestroy cancels it.
     */
    private val mTimer =
        object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds left, truncated: with 59,400 ms remaining the label gets 59.
                findViewById<TextView>(R.id.tv_send).text =
                    getString(R.string.wait_senconds, millisUntilFinished / 1000)
            }

            // Restores the send view's label, red colour and enabled state so another code can be
            // requested.
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_send).setText(R.string.send_code)
                findViewById<TextView>(R.id.tv_send).setTextColor(Color.parseColor("#FA3E3D"))
                findViewById<TextView>(R.id.tv_send).isEnabled = true
            }
        }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_cancellation
    }

    override fun getExtras(bundle: Bundle) {
    }

    /**
     * Attaches this view to the presenter and registers the presenter as a lifecycle observer; the
     * same presenter is the click listener set in initView.
     */
    override fun initPresenter() {
        mPresenter = AccountCancellationPresenter()
        mPresenter?.attachView(this)
        lifecycle.addObserver(mPresenter!!)
    }

    private fun setToolbar() {
        // Clears the default toolbar title so only tv_title's text shows; the navigation icon
        // closes the screen.
        toolbar.title = ""
        tv_title.setText(R.string.account_cancellation_title)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun initView() {
        setToolbar()
        tv_send.setOnClickListener(mPresenter)
        btn_cancellation.setOnClickListener(mPresenter)

        // The number comes from the cached user info stored under "user_info" and is shown
        // read-only, so the code goes only to that number.
        val userInfoResp = Hawk.get<UserInfoResp>("user_info")
        tv_mobile.setText(userInfoResp.phone)
        tv_mobile.isEnabled = false
        tv_send.isEnabled = true
    }

    override fun doAction() {
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    /**
     * Reads the number back from the read-only field, wraps it as JSON under the named remote
     * method, and sends it with SEND_MESSAGE_CODE as the request code.
     */
    override fun sendMsgCode() {
        val mobile = tv_mobile.text.toString().trim()
        val param = HttpUtil.createRequestParamMap(
            "mall.mobile.getRegMobileMsgSend",
            CommonUtil.toJson(SendMsgReq(mobile))
        )
        mPresenter?.sendMsgCode(HttpConstant.SEND_MESSAGE_CODE, param)
    }

    /**
     * Disables and greys the send view before the countdown re-enables it, then moves focus to the
     * code field for input.
     */
    override fun sendMsgSuccess(resp: SendMsgResp) {
        findViewById<TextView>(R.id.tv_send).isEnabled = false
        mTimer.start()
        mMsgResp = resp
        findViewById<TextView>(R.id.tv_send).setTextColor(Color.parseColor("#999999"))
        findViewById<TextView>(R.id.tv_code).requestFocus()
    }

    /**
     * Stops with a toast when the reason field is empty; otherwise sends the entered code and the
     * trimmed reason as JSON to the deactivation method, tagged with ACCOUNT_CAMCELLATION_CODE.
     */
    override fun doAccountCancellationAction() {
        if (et_reason.text.isNullOrEmpty()) {
            CommonUtil.showToast(this, "注销原因不得为空")
            return
        }
        val code = tv_code.text.toString().trim()
        val reason = et_reason.text.toString().trim()
        val param = HttpUtil.createRequestParamMap(
            "mall.account.mallAccountDeactivatingBuyerApplyApiService",
            CommonUtil.toJson(AccountCancellationReq(code, reason))
        )
        mPresenter?.sendAccountCancellationRequest(HttpConstant.ACCOUNT_CAMCELLATION_CODE, param)
    }

    override fun cancellation() {
        showConfirmDialog()
    }

    /**
     * Cancelling the timer stops its tick and finish callbacks from touching views of this
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mTimer.cancel()
    }

    /**
     * The dialog cannot be closed with back or an outside tap, so the confirm button is the only
     * way out.
     */
    private fun showConfirmDialog() {
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("申请已成功提交，您的申请将在15天内处理，在此期间，请勿再登录此账号，若在此期间想撤回注销，请联系客服电话：400-000-0000，申请撤回！")
            .setCancelable(false)
            .setPositiveButton(R.string.confirm) { dialog, _ ->
                dialog.dismiss()
                // The event is sticky, so subscribers that register after the post still receive
                // it; this activity does not register for EventBus itself.
                val event = EventMessage()
                event.type = 1000
                event.message = "cancel"
                EventBus.getDefault().postSticky(event)
                // RESULT_OK reaches the caller that used startActivityForResult;
                // AccountSafeFragment finishes its host activity on it for request 1844.
                setResult(Activity.RESULT_OK)
                finish()
            }.create()
            .show()
    }
}

package com.sylarel.supply.wxapi

import android.app.Activity
import android.os.Bundle
import com.orhanobut.hawk.Hawk
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

/**
 * Where WeChat answers the app (the SDK addresses <package>.wxapi.WXEntryActivity). An accepted
 * login leaves Hawk "wechat_login_info" for LoginActivity, which sends it to the mall server's
 * /wxlogin when it resumes, and for BindPhoneFragment; the authorisation code stands for the
 * openid, the mall server resolving it.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This screen has no UI; it finishes right after handing the intent to the SDK.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Only an accepted login is stored; a cancelled or denied login and any other response
        // leave the previous Hawk value unchanged.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Hawk.put("wechat_login_info", JSONObject().put("openid", resp.code).toString())
        }
    }
}

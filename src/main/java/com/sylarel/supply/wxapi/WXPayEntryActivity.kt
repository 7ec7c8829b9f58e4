package com.sylarel.supply.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.sylarel.mallbase.utils.EventMessage
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * WeChat opens this screen with the result of a pay request sent by OrderPayActivity; the result goes back to it as
 * EventMessage 3000 (paid) or 3001 (failed or cancelled).
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var mWeChatApi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mWeChatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        mWeChatApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // WeChat can bring this activity back with a new result; getIntent then matches the intent
        // being handled.
        setIntent(intent)
        mWeChatApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // Responses of other types post nothing but still close the screen.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // OrderPayActivity stays subscribed while WeChat is in front; a plain post is not replayed to a later pay screen.
            EventBus.getDefault().post(EventMessage(if (resp.errCode == BaseResp.ErrCode.ERR_OK) 3000 else 3001))
        }
        // Finishes after every response, so the user returns to the pay screen.
        finish()
    }
}

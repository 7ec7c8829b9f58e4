package com.sylarel.supply

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment

import com.igexin.sdk.PushManager
import com.sylarel.mallbase.BaseApplication
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.mallbase.utils.UrlUtils
import com.sylarel.supply.home.CartFragment
import com.sylarel.supply.home.CategoryFragment
import com.sylarel.supply.home.HomeFragment
import com.sylarel.supply.home.MessageFragment
import com.sylarel.supply.home.MineFragment
import com.sylarel.supply.http.HttpConstant
import com.sylarel.supply.http.bean.GeTuiTokenUpdateReq
import com.sylarel.supply.http.bean.LoginResp
import com.sylarel.supply.http.bean.UserInfoResp
import com.sylarel.supply.http.bean.VersionResp
import com.sylarel.supply.im.IMPushContentProvider
import com.sylarel.supply.im.IMRecentCustomization
import com.sylarel.supply.mine.account.LoginActivity
import com.sylarel.supply.product.ProductDetailActivity
import com.sylarel.supply.shop.ShopDetailActivity
import com.sylarel.supply.utils.CLog
import com.sylarel.supply.utils.InstallUtil
import com.sylarel.supply.widget.AppUpdateDialog
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.custom.CustomAttachParser
import com.netease.nim.uikit.api.model.recent.RecentCustomization
import com.netease.nim.uikit.api.model.session.SessionEventListener
import com.netease.nim.uikit.api.wrapper.NimMessageRevokeObserver
import com.netease.nim.uikit.business.session.module.MsgForwardFilter
import com.netease.nim.uikit.business.session.module.MsgRevokeFilter
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderTip
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.robot.model.RobotAttachment
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import com.orhanobut.hawk.Hawk
import com.tbruyelle.rxpermissions.RxPermissions

import com.king.app.updater.AppUpdater
import com.king.app.updater.callback.AppUpdateCallback

import java.io.File
import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity<MainPresenter>(), MainContract.View {

    private lateinit var mFragments: ArrayList<Fragment>
    private var mHomeFragment: HomeFragment? = null
    private var mMineFragment: MineFragment? = null
    private var mCategoryFragment: CategoryFragment? = null
    private var mCartFragment: CartFragment? = null
    private var mMessageFragment: MessageFragment? = null

    private var mExitTime: Long = 0

    private var mInstall: InstallUtil? = null

    private var mAppUpdateDialog: AppUpdateDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initPresenter() {
        mPresenter = MainPresenter()
        lifecycle.addObserver(mPresenter!!)
        mPresenter?.attachView(this)
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun getExtras(bundle: Bundle) {
        // 获取跳转携带的字段，跳转到相应详情页
        getIntentInfo(intent)
    }

    private fun getIntentInfo(intent: Intent) {
        if (intent.hasExtra("KEY_SCHEME")) {
            val type = intent.getStringExtra("KEY_SCHEME")
            val value = intent.getStringExtra("KEY_SCHEME_URI")
            if (TextUtils.equals(type, "mssupply") && value != null) {
                val entity = initFromWebData(value)
                CLog.i(entity.params.toString())
                if (entity.params.containsKey("type") && entity.params["type"] == "product") {
                    if (entity.params.containsKey("vpId")) {
                        val detailIntent = Intent(this, ProductDetailActivity::class.java)
                        detailIntent.putExtra("beanId", entity.params["vpId"])//跳转到产品详情页面
                        startActivity(detailIntent)
                    }
                } else if (entity.params.containsKey("type") && entity.params["type"] == "shop") {
                    if (entity.params.containsKey("companyId")) {
                        val detailIntent = Intent(this, ShopDetailActivity::class.java)
                        detailIntent.putExtra("shopId", entity.params["companyId"])//跳转到公司详情页面
                        startActivity(detailIntent)
                    }
                }
            } else if (TextUtils.equals(type, "webview")) {
                val webIntent = Intent(this, CommonWebViewActivity::class.java)
                webIntent.putExtra("data", value)//跳转到webview
                startActivity(webIntent)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            getIntentInfo(it)
        }
    }

    private fun initFromWebData(productInfo: String): UrlUtils.UrlEntity {
        return UrlUtils.parse(productInfo)
    }


    override fun initView() {

        mFragments = ArrayList()
        mHomeFragment = HomeFragment.newInstance()
        mFragments.add(mHomeFragment!!)
        hideOthersFragment(mHomeFragment!!,true)
        val rgBottom = findViewById<RadioGroup>(R.id.rb_bottom)
        rgBottom.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_main -> {
                    if (mHomeFragment == null) {
                        mHomeFragment = HomeFragment.newInstance()
                        hideOthersFragment(mHomeFragment!!,true)
                        mFragments.add(mHomeFragment!!)
                    } else {
                        hideOthersFragment(mHomeFragment!!,false)
                    }
                }
                R.id.rb_category -> {
                    if (mCategoryFragment == null) {
                        mCategoryFragment = CategoryFragment.newInstance()
                        hideOthersFragment(mCategoryFragment!!,true)
                        mFragments.add(mCategoryFragment!!)
                    } else {
                        hideOthersFragment(mCategoryFragment!!,false)
                    }
                }
                R.id.rb_cart -> {
                    if (mCartFragment == null) {
                        mCartFragment = CartFragment.newInstance()
                        hideOthersFragment(mCartFragment!!,true)
                        mFragments.add(mCartFragment!!)
                    } else {
                        hideOthersFragment(mCartFragment!!,false)
                    }
                }
                R.id.rb_message -> {
                    if (mMessageFragment == null) {
                        mMessageFragment = MessageFragment.newInstance()
                        hideOthersFragment(mMessageFragment!!,true)
                        mFragments.add(mMessageFragment!!)
                    } else {
                        hideOthersFragment(mMessageFragment!!,false)
                    }
                    val token = Hawk.get<String>("login_token")
                    if (!token.isNullOrEmpty() && SupplyApplication.nim_init) {
                        getUnReadCnt()
                    }
                }
                R.id.rb_mine -> {
                    if (mMineFragment == null) {
                        mMineFragment = MineFragment.getInstance()
                        hideOthersFragment(mMineFragment!!,true)
                        mFragments.add(mMineFragment!!)
                    } else {
                        hideOthersFragment(mMineFragment!!,false)
                    }
                }
            }
        }
        checkNotificationStatus()
        checkGeTuiPush()
        val token = Hawk.get<String>("login_token")
        if (!token.isNullOrEmpty()) {
            loginNIM()
            getOrderUnReadMsgCnt()
        }
        checkAppUpgrade()
    }

    private fun checkAppUpgrade() {
        val map = HttpUtil.createRequestParamMap(
            "vpmall.version.vpmallVersionGetLatestVersionApiService",
            null
        )
        mPresenter?.checkAppUpdate(HttpConstant.APP_UPGRADE_CODE, map)
    }

    private fun hideOthersFragment(showFragment: Fragment,add:Boolean) {
        // 这里采用全部隐藏，选中显示的方式
        val ft = supportFragmentManager.beginTransaction()
        if (add) {
            ft.add(R.id.fl_content,showFragment)
        }
        for (fgt in mFragments) {
            if (showFragment == fgt) {
                ft.show(fgt)
            } else {
                ft.hide(fgt)
            }
        }
        ft.commitNowAllowingStateLoss()
    }

    fun showCategory(){
        val rbCategory = findViewById<RadioButton>(R.id.rb_category)
        rbCategory.isChecked = true
    }

    private fun checkNotificationStatus() {
        val notificationManager = NotificationManagerCompat.from(this)
        if (!notificationManager.areNotificationsEnabled()) {
            val builder = AlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage(R.string.no_notification_permission)
                .setPositiveButton(R.string.confirm) { dialog, which ->
                    dialog.dismiss()
                    CommonUtil.goSettingPage(this@MainActivity)
                }
                .setNegativeButton(R.string.cancel) { dialog, which ->
                    dialog.dismiss()
                }
            builder.show()
        }
    }


    private fun turnOffPush() {
        val pushManager: PushManager? = PushManager.getInstance()
        pushManager?.turnOffPush(application)
        val msgPoint = findViewById<View>(R.id.view_message_point)
        msgPoint.visibility = View.GONE
        if (!CommonUtil.isEmpty(Hawk.get("login_token"))
            && pushManager != null
            && pushManager.getClientid(application) != null
        ) {
            val clientId = pushManager.getClientid(application)
            sendUpdateTokenAction(clientId, 0)
            SupplyApplication.getui_init = false
        }
        CLog.i("initGetuiPush : turnOffPush")
    }

    fun setMessagePoint() {
        val mesCnt = if (Hawk.contains("ge_tui_message_cnt"))
            Hawk.get<Number>("ge_tui_message_cnt").toInt()
        else
            0
        val msgPoint = findViewById<View>(R.id.view_message_point)
        msgPoint.visibility = if (mesCnt + unreadIMMessageCnt <= 0) View.GONE else View.VISIBLE
    }

    private fun initGetuiPush() {
        val token = Hawk.get<String>("login_token")
        if (!token.isNullOrEmpty()) {
            setMessagePoint()
            val clientId = PushManager.getInstance().getClientid(application)
            CLog.i("getui token : $clientId")
            if (!clientId.isNullOrEmpty() && !SupplyApplication.getui_init) {
                sendUpdateTokenAction(clientId, 1)
            }
            SupplyApplication.getui_init = true
            PushManager.getInstance().turnOnPush(application)
            CLog.i("initGetuiPush : turnOnPush")
        } else {
            turnOffPush()
        }
    }

    private fun checkGeTuiPush() {
        PushManager.getInstance().initialize(this@MainActivity)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initGetuiPush()
        } else {
            RxPermissions(this)
                .request(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .subscribe {
                    initGetuiPush()
                }
        }
    }

    private fun sendUpdateTokenAction(gtuiToken: String, type: Int) {
        val req = GeTuiTokenUpdateReq()
        req.appVersion = CommonUtil.getVersionCode(this)
        req.status = type
        req.targetValue = gtuiToken
        req.sysVersion = "android_${Build.VERSION.SDK_INT}"
        req.sysType = CommonUtil.getDeviceBrand()
        val map = HttpUtil.createRequestParamMap(
            "vpmall.push.vpmallPushAddOrUpdatePushValueApiService",
            CommonUtil.toJson(req)
        )
        mPresenter?.registerToken(
            HttpConstant.UPDATE_GE_TUI_TOKEN_REQUEST_CODE,
            map, type
        )
    }

    override fun doAction() {
        SupplyApplication.mainActivity = WeakReference(this)
    }

    private fun loginNIM() {
        val loginInfo = Hawk.get<LoginResp>("login_user_info")
        var noImToken = false
        if (loginInfo != null) {
            val yxToken = loginInfo.userInfo.yxToken
            noImToken = yxToken.isNullOrEmpty()
        }
        if (loginInfo == null || noImToken) {
            goLoginPage()
            return
        }
        val info = LoginInfo(
            "spyyx_" + loginInfo.userInfo.userId,
            loginInfo.userInfo.yxToken
        )
        val request = NIMClient.getService(AuthService::class.java)
            .login(info)
        request.setCallback(object : RequestCallback<LoginInfo> {
            override fun onSuccess(loginInfo: LoginInfo?) {
                SupplyApplication.nim_init = true
                NimUIKitImpl.loginSuccess(loginInfo?.account)
                updateUserInfo()
                observerCallBack(true)
                getUnReadCnt()

            }

            override fun onFailed(code: Int) {
                CLog.i("nim login failed : $code")
                SupplyApplication.nim_init = false
                goLoginPage()
            }

            override fun onException(exception: Throwable?) {
                CLog.i("nim login exception : ${exception.toString()}")
                exception?.printStackTrace()
                SupplyApplication.nim_init = false
            }
        })

        NimUIKitImpl.setJumpClazz(ProductDetailActivity::class.java)
        NIMClient.getService(MsgService::class.java).registerCustomAttachmentParser(CustomAttachParser())
        setSessionListener()
        registerMsgForwardFilter()
        registerMsgRevokeFilter()
        NimUIKit.registerTipMsgViewHolder(MsgViewHolderTip::class.java)
        NimUIKit.setCustomPushContentProvider(IMPushContentProvider())
        NimUIKit.setRecentCustomization(getRecentCustomization())
        NimUIKitImpl.setIMEI(CommonUtil.getIMEI(this))
    }

    private fun updateUserInfo() {
        if (!SupplyApplication.nim_init) {
            return
        }
        val userInfo = Hawk.get<UserInfoResp>("user_info")
        if (userInfo == null) {
            getUserInfoRequest()
            return
        }
        val userFields = HashMap<UserInfoFieldEnum, Any?>()
        userFields[UserInfoFieldEnum.Name] = userInfo.nickName
        userFields[UserInfoFieldEnum.AVATAR] = userInfo.headPic
        NIMClient.getService(UserService::class.java).updateUserInfo(userFields)
            .setCallback(object : RequestCallbackWrapper<Void>() {
                override fun onResult(code: Int, result: Void?, exception: Throwable?) {
                }
            })
    }

    private fun loginOutNIM() {
        NIMClient.getService(AuthService::class.java).logout()
        NimUIKitImpl.logout()
    }

    private fun getUserInfoRequest() {
        val map = HttpUtil.createRequestParamMap(
            "mall.account.getMallBuyerInfoApiService", null
        )
        mPresenter?.getUserInfoAction(HttpConstant.MINE_GET_USER_INFO_CODE, map)
    }

    private fun setSessionListener() {
        val listener = object : SessionEventListener {
            override fun onAvatarClicked(context: Context, message: IMMessage) {

            }

            override fun onAckMsgClicked(context: Context, message: IMMessage) {

            }

            override fun onAvatarLongClicked(context: Context, message: IMMessage) {

            }

        }
        NimUIKit.setSessionListener(listener)
    }

    private fun registerMsgForwardFilter() {
        NimUIKit.setMsgForwardFilter(object : MsgForwardFilter {
            override fun shouldIgnore(message: IMMessage): Boolean {
                if (message.msgType == MsgTypeEnum.custom) {
                    return true
                } else if (message.msgType == MsgTypeEnum.robot) {
                    if (message.attachment != null) {
                        val robotAttachment = message.attachment as RobotAttachment
                        if (robotAttachment.isRobotSend) {
                            return true
                        }
                    }
                }
                return false
            }
        })
    }

    private fun registerMsgRevokeFilter() {
        NimUIKit.setMsgRevokeFilter(object : MsgRevokeFilter {
            override fun shouldIgnore(message: IMMessage?): Boolean {
                return false
            }
        })
    }

    private var recentCustomization: IMRecentCustomization? = null

    private fun getRecentCustomization(): RecentCustomization {
        if (recentCustomization == null) {
            recentCustomization = IMRecentCustomization(this)
        }
        return recentCustomization!!
    }

    private var unreadIMMessageCnt = 0

    private fun getUnReadCnt() {
        val service = NIMClient.getService(MsgService::class.java)

        unreadIMMessageCnt = service.totalUnreadCount
        setMessagePoint()
    }

    fun minusUnRead(cnt:Int){
        unreadIMMessageCnt-=cnt
        setMessagePoint()
    }

    private val incomingMessageObserver =
        Observer<List<IMMessage>> { messages ->
            for (message in messages) {
                val isChatting =
                    NimUIKitImpl.isChatting() && !CommonUtil.isEmpty(NimUIKitImpl.getSessionId()) &&
                            NimUIKitImpl.getSessionId() == message.sessionId
                if (message.msgType == MsgTypeEnum.tip) {
                    continue
                }
                if (!NimUIKitImpl.isChatting() || !isChatting) {
                    unreadIMMessageCnt++
                }
            }
            setMessagePoint()
        }

    private val revokeObserver = NimMessageRevokeObserver(this)


    private val onlineStatusObserver = Observer<StatusCode> {
        if (it.wontAutoLogin()) {
            // onDestroy unregisters only while nim_init is set, so the observers go here.
            observerCallBack(false)
            SupplyApplication.nim_init = false
            BaseApplication.getInstance().loginOut()
            turnOffPush()
            restartMainActivity()
        }
    }

    private fun restartMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    private fun observerCallBack(register: Boolean) {
        val msgService = NIMClient.getService(MsgServiceObserve::class.java)
        msgService.observeReceiveMessage(incomingMessageObserver, register)
        msgService.observeRevokeMessage(revokeObserver,register)
        NIMClient.getService(AuthServiceObserver::class.java)
            .observeOnlineStatus(onlineStatusObserver, register)
    }

    private fun goLoginPage() {
        val msg = EventMessage()
        msg.type = 1000
        EventBus.getDefault().postSticky(msg)
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
    }

    override fun appUpdate(updateResp: VersionResp) {
        showAppUpdateDialog(updateResp)
    }

    private fun showAppUpdateDialog(updateResp: VersionResp) {
        if (updateResp.versionNumber.isEmpty() || updateResp.url.isEmpty()) {
            return
        }
        if (updateResp.versionNumber.toLong() <= CommonUtil.getVersionCode(this)) {
            return
        }
        if (mAppUpdateDialog == null) {
            mAppUpdateDialog = AppUpdateDialog(this)
        }
        val isMust = updateResp.type == 1
        mAppUpdateDialog?.showDialog(
            updateResp.versionName,
            updateResp.content,
            isMust,
            View.OnClickListener {
                //根据是否已下载判断
                if (mAppUpdateDialog!!.isDownloadSuccess) {
                    installFile()
                } else {
                    AppUpdater.Builder()
                        .serUrl(updateResp.url)
                        .setPath(CommonUtil.getAppUpgradePath())
                        .setInstallApk(false)
                        .build(baseContext)
                        .setUpdateCallback(object : AppUpdateCallback() {
                            override fun onFinish(file: File) {
                                //下载完成需要自己安装
                                mAppUpdateDialog?.setDownloadFinish(file)
                                mInstall = InstallUtil(this@MainActivity, file.absolutePath)
                                installFile()
                            }

                            override fun onProgress(progress: Long, total: Long, isChange: Boolean) {
                                //实时进度
                                val percent = (progress.toFloat() / total * 100).toInt()
                                mAppUpdateDialog?.setDownloadProgress(percent)
                            }
                        })
                        .start()
                }
            }
        )
    }

    fun installFile(){
        mAppUpdateDialog?.dismiss()
        mInstall?.install()
    }

    override fun getUserInfoSuccess(userInfoResp: UserInfoResp) {
        Hawk.put("user_info", userInfoResp)
        updateUserInfo()
    }

    override fun setUnReadPushMsg(unRead: Int) {
        Hawk.put("ge_tui_message_cnt", unRead)
        setMessagePoint()
    }

    override fun logoutSuccess() {
        loginOutNIM()
        BaseApplication.getInstance().loginOut()
        // The cart checks the login again now that it is cleared (on event 1000 it was still stored).
        EventBus.getDefault().post(EventMessage(1900))
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1)
    fun onReceiveMsg(message: EventMessage) {
        if (message.type == 1024) {
            initGetuiPush()
            loginNIM()
        }
        if (message.type == 1000) {
            turnOffPush()
        }
        if (message.type == 2000) {
            updateUserInfo()
        }
        if (message.type == 2048) {
            initGetuiPush()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (SupplyApplication.nim_init) {
            observerCallBack(false)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            val current = System.currentTimeMillis()
            val diff = current - mExitTime
            if (diff > 2000) {
                CommonUtil.showToast(this, getString(R.string.press_again_exit))
                mExitTime = System.currentTimeMillis()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun showNotification() {
        getOrderUnReadMsgCnt()
    }

    private fun getOrderUnReadMsgCnt() {
        val map = HttpUtil.createRequestParamMap(
            "mall.push.mallgetMallPushMessageUnreadCountApiService", null
        )
        mPresenter?.getUnReadPushMsg(HttpConstant.GET_ORDER_MESSAGE_CNT_CODE, map)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == InstallUtil.UNKNOWN_CODE && resultCode == Activity.RESULT_OK) {
            if (mInstall!=null){
                installFile()
            }
        }
    }
}

/*
 * Starts the app process by setting up local key-value storage, keyboard observation, crash
 * reporting, the Glide view tag and two sign-in SDKs, then configures the IM client with any saved
 * login and the options built in options(). Push, IM SDK start, pinyin search and the IM UI kit
 * are set up only in the main process. The nested PushHandler and the companion object let code
 * anywhere post a message that reaches MainActivity through a weak reference.
 */
package com.sylarel.supply

import android.content.Context
import android.graphics.Color
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.bumptech.glide.request.target.ViewTarget
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.heytap.msp.push.HeytapPushManager
import com.huawei.hms.support.common.ActivityMgr
import com.igexin.sdk.IUserLoggerInterface
import com.igexin.sdk.PushManager
import com.kwai.opensdk.auth.KwaiOpenSdkAuth
import com.sylarel.mallbase.BaseApplication
import com.sylarel.mallbase.utils.KeyboardVisibilityObserver
import com.sylarel.supply.http.bean.LoginResp
import com.sylarel.supply.utils.CLog
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.UIKitOptions
import com.netease.nim.uikit.api.custom.GoodsLinkAttachment
import com.netease.nim.uikit.api.wrapper.NimUserInfoProvider
import com.netease.nim.uikit.business.contact.core.query.PinYin
import com.netease.nim.uikit.business.session.helper.TeamNotificationHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.mixpush.MixPushConfig
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.util.NIMUtil
import com.orhanobut.hawk.Hawk
import com.tencent.bugly.Bugly
import com.tencent.bugly.BuglyStrategy
import java.io.IOException
import java.lang.ref.WeakReference

class SupplyApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        // Assigned before any other setup in this method runs, so later steps that read the shared
        // application instance see this object.
        instance = this@SupplyApplication
        // Hawk must be built before loginInfo() reads the saved login, which happens a few lines
        // down in NIMClient.config.
        Hawk.init(this).build()
        KeyboardVisibilityObserver.getInstance().init(this)
        initBugly()
        // Glide stores its request on views under this resource id, so it does not overwrite any
        // other tag the app sets on those views.
        ViewTarget.setTagId(R.id.glide_tag)
        KwaiOpenSdkAuth.init(this)
        DouYinOpenApiFactory.init(DouYinOpenConfig("YOUR_DOUYIN_CLIENT_KEY"))

        // Runs in every process; loginInfo() gives null when no login has been saved.
        NIMClient.config(this, loginInfo(), options())
        // if this is a main process
        if (NIMUtil.isMainProcess(this)) {
            ActivityMgr.INST.init(this) //初始化 ActivityMgr
            // 初始化OPPO推送
            HeytapPushManager.init(this, true)
            // Called after NIMClient.config above, so the SDK starts with the options and login
            // already supplied.
            NIMClient.initSDK()
            // 初始化拼音助手类
            PinYin.init(this)
            PinYin.validate()
            // 初始化 UIKit
            initUIKit()
        }
        // Routes the push SDK's debug log lines into CLog, dropping any null line.
        PushManager.getInstance().setDebugLogger(this, IUserLoggerInterface { s ->
            if (s != null) {
                CLog.i(s)
            }
        })
    }

    private fun initBugly() {
        // 获取当前包名
        // 初始化Bugly
        val strategy = BuglyStrategy()
        strategy.setAppPackageName(packageName)
        // Reports are tied to this app's package name, and BuildConfig.DEBUG_MODE is passed as
        // Bugly's debug flag.
        Bugly.init(this, "YOUR_BUGLY_APP_ID", BuildConfig.DEBUG_MODE, strategy)
    }

    private fun initUIKit() {
        val options = UIKitOptions()
        // Friend cache, team cache and team member @-mentions are all switched off in the UI kit.
        options.buildFriendCache = false
        options.buildTeamCache = false
        options.aitTeamMember = false
        NimUIKit.init(this, options)
    }

    private fun loginInfo(): LoginInfo? {
        val userInfo = Hawk.get<LoginResp>("login_user_info")
        return if (userInfo != null) {
            // The IM account is the user id with the fixed prefix, so user id 42 becomes
            // "spyyx_42", paired with the stored yxToken.
            LoginInfo("spyyx_" + userInfo.userInfo.userId, userInfo.userInfo.yxToken)
        } else {
            null
        }
    }

    fun options(): SDKOptions {
        val options = SDKOptions()
        val config = StatusBarNotificationConfig()
        // Tapping an IM status-bar notification opens MainActivity.
        config.notificationEntrance = MainActivity::class.java
        config.notificationSmallIconId = R.drawable.push_small
        // 呼吸灯配置
        config.ledARGB = Color.GREEN
        // The LED stays on for 1000 ms and off for 1500 ms, a 2.5 s blink cycle.
        config.ledOnMs = 1000
        config.ledOffMs = 1500
        // 指定新消息通知铃声
        config.notificationSound = "android.resource://$packageName/raw/beep"
        options.statusBarNotificationConfig = config
        val mixPushConfig = MixPushConfig()
        // 小米推送
        mixPushConfig.xmAppId = "YOUR_XIAOMI_APP_ID"
        mixPushConfig.xmAppKey = "YOUR_XIAOMI_APP_KEY"
        mixPushConfig.xmCertificateName = "jpmxm"
        // 华为推送
        mixPushConfig.hwAppId = "YOUR_HUAWEI_APP_ID"
        mixPushConfig.hwCertificateName = "jpkhw"
        // VIVO推送
        mixPushConfig.vivoCertificateName = "jpkvivo"
        // OPPO推送
        mixPushConfig.oppoAppId = "YOUR_OPPO_APP_ID"
        mixPushConfig.oppoAppKey = "YOUR_OPPO_APP_KEY"
        mixPushConfig.oppoAppSercet = "YOUR_OPPO_APP_SECRET"
        mixPushConfig.oppoCertificateName = "jpkoppo"
        options.mixPushConfig = mixPushConfig
        // 配置sdk的目录存放路径
        options.sdkStorageRootPath = getAppCacheDir(BaseApplication.instance) + "/nim"
        // 配置是否需要预下载附件缩略图
        options.preloadAttach = true
        // 配置缩略图的尺寸
        options.thumbnailSize = 200
        // 开发者需要根据开发者提供的数据，填充该provider
        options.userInfoProvider = NimUserInfoProvider(this)

        // 自定义消息通知
        options.messageNotifierCustomization = object : MessageNotifierCustomization() {

            override fun makeNotifyContent(nick: String, message: IMMessage): String {
                // When msgType is null, the elvis returns right away with the link text for a
                // GoodsLinkAttachment or the generic custom text otherwise, so the when below
                // never sees null.
                return when (message.msgType ?: return if (message.attachment is GoodsLinkAttachment) {
                    resources.getString(R.string.message_type_link)
                } else {
                    resources.getString(R.string.message_type_custom)
                }) {
                    MsgTypeEnum.text -> message.content
                    MsgTypeEnum.image -> resources.getString(R.string.message_type_image)
                    MsgTypeEnum.video -> resources.getString(R.string.message_type_video)
                    MsgTypeEnum.audio -> resources.getString(R.string.message_type_audio)
                    MsgTypeEnum.location -> resources.getString(R.string.message_type_location)
                    MsgTypeEnum.file -> resources.getString(R.string.message_type_file)
                    MsgTypeEnum.tip -> {
                        val ids = ArrayList<String>()
                        ids.add(message.sessionId)
                        // Passes the sessionId as the uuid to look up and shows the first match's
                        // content, or the generic tip text when nothing is found.
                        val msglist = NIMClient.getService(MsgService::class.java).queryMessageListByUuidBlock(ids)
                        if (msglist != null && msglist.size > 0)
                            msglist[0].content
                        else
                            resources.getString(R.string.message_type_tip)
                    }
                    MsgTypeEnum.notification -> {
                        // The team notification text is built from the session, the sender and the
                        // attachment, which is cast to NotificationAttachment.
                        TeamNotificationHelper.getTeamNotificationText(message.sessionId, message.fromAccount, message.attachment as NotificationAttachment)
                    }
                    MsgTypeEnum.robot ->
                        resources.getString(R.string.message_type_robot)
                    else -> {
                        if (message.attachment is GoodsLinkAttachment) {
                            resources.getString(R.string.message_type_link)
                        } else {
                            resources.getString(R.string.message_type_custom)
                        }
                    }
                }
            }

            override fun makeTicker(nick: String, message: IMMessage): String? {
                // A null ticker means no custom ticker text is given.
                return null
            }
            override fun makeRevokeMsgTip(revokeAccount : String, item : IMMessage) : String {
                // The same revoke text is used whoever revoked the message.
                return resources.getString(R.string.revoke_message_send)
            }
        }

        return options
    }

    /**
     * 配置 APP 保存图片/语音/文件/log等数据的目录
     * 优先使用应用扩展缓存目录
     */
    private fun getAppCacheDir(context: Context): String? {
        var storageRootPath: String? = null
        try {
            if (context.externalCacheDir != null) {
                // canonicalPath may throw IOException; that is caught below and the fallback path
                // is used instead.
                storageRootPath = context.externalCacheDir!!.canonicalPath
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Covers both a missing external cache dir and a failed path lookup, since either leaves
        // the value null.
        if (TextUtils.isEmpty(storageRootPath)) {
            // 退回到外部存储下以包名命名的目录
            storageRootPath = Environment.getExternalStorageDirectory()
                    .toString() + "/" + BaseApplication.instance.packageName
        }

        return storageRootPath
    }

    //处理透传数据
    class PushHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only messages with what == 0 are handled, and only while MainActivity is still
            // referenced and not yet collected; otherwise the message is ignored.
            if (msg.what == 0 && mainActivity != null && mainActivity!!.get() != null) {
                mainActivity!!.get()!!.showNotification()
            }
        }
    }

    companion object {
        /**
         * Held weakly so this static field does not keep a finished MainActivity in memory.
         */
        var mainActivity: WeakReference<MainActivity>? = null
        /**
         * The no-argument Handler binds to the looper of the thread that first loads this
         * companion object.
         */
        var mHandler = PushHandler()
        var getui_init = false
        var nim_init = false
        fun sendMessage(message: Message) {
            // Queued on mHandler, so a message with what 0 reaches showNotification on that
            // handler's thread.
            mHandler.sendMessage(message)
        }
    }
}

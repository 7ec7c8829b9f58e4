/*
 * Shows the settings screen with cache size, app version, account-safety and logout entries, and
 * an in-app update flow. Clicks on the four entries go to SettingPresenter, which initPresenter
 * attaches, and the presenter reaches back through the SettingContract.View methods. checkVersion
 * sends the version request, and newVersion compares the returned code with the installed one. For
 * a newer version, the dialog downloads the APK with AppUpdater, keeps an installer in mInstall,
 * and installFile dismisses the dialog before installing. A sticky EventBus message of type 1000
 * is posted on logout and is also received here to hide the logged-in entries.
 */
package com.sylarel.supply.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.king.app.updater.AppUpdater
import com.king.app.updater.callback.AppUpdateCallback
import com.sylarel.mallbase.base.BaseActivity
import com.sylarel.mallbase.http.HttpUtil
import com.sylarel.mallbase.utils.AppDataUtil
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.utils.EventMessage
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.VersionResp
import com.sylarel.supply.utils.InstallUtil
import com.sylarel.supply.widget.AppUpdateDialog
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.activity_setting.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class SettingActivity : BaseActivity<SettingPresenter>(), SettingContract.View {

    /**
     * Created on the first newer version and then reused, so its isDownloadSuccess state carries
     * over between clicks.
     */
    private var mAppUpdateDialog: AppUpdateDialog? = null
    /**
     * Set only in the download's onFinish. Until then installFile dismisses the dialog without
     * installing.
     */
    private var mInstall: InstallUtil? = null

    override fun initPresenter() {
        mPresenter = SettingPresenter()
        // The presenter observes this activity's lifecycle, and it is attached as observer before
        // the view is attached.
        lifecycle.addObserver(mPresenter!!)
        mPresenter?.attachView(this)
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun getExtras(bundle: Bundle) {

    }

    override fun initView() {
        setToolbar()
        // The presenter itself is the click listener for all four entries.
        cl_setting_safe.setOnClickListener(mPresenter)
        cl_clear_cache.setOnClickListener(mPresenter)
        tv_check_update.setOnClickListener(mPresenter)
        btn_login_out.setOnClickListener(mPresenter)
        mine_cache_all.text = AppDataUtil.getTotalCacheSize(this)
        tv_version.text = "v " + CommonUtil.getVersionName(this)
        // An absent or empty stored login token counts as logged out, so the logout button and the
        // account-safety entry are hidden.
        val token: String? = Hawk.get("login_token")
        if (token == null || token.isEmpty()) {
            btn_login_out.visibility = View.GONE
            cl_setting_safe.visibility = View.GONE
        }
    }

    override fun doAction() {

    }

    override fun newVersion(version: VersionResp) {
        dismissLoading()
        // An empty versionNumber means no update. Otherwise it is parsed as an integer code:
        // server 12 against installed 11 opens the dialog, while 11 or lower shows the up-to-date
        // toast.
        if (version.versionNumber.isEmpty()) {
            CommonUtil.showToast(this, R.string.app_upgrade_the_newest)
        } else {
            val serverCode = Integer.parseInt(version.versionNumber)
            val localCode = CommonUtil.getVersionCode(this)
            if (serverCode > localCode) {
                showAppUpdateDialog(version)
            } else {
                CommonUtil.showToast(this, R.string.app_upgrade_the_newest)
            }
        }
    }

    private fun setToolbar() {
        toolbar.title = ""
        tv_title.setText(R.string.setting)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun showAppUpdateDialog(updateResp: VersionResp) {
        if (mAppUpdateDialog == null) {
            mAppUpdateDialog = AppUpdateDialog(this)
        }
        // The third argument is true when the response type is 1. A click installs a file that is
        // already downloaded, or else starts a download with automatic install off, so InstallUtil
        // does the installing.
        mAppUpdateDialog?.showDialog(updateResp.versionName, updateResp.content, updateResp.type == 1, View.OnClickListener {
            if (mAppUpdateDialog!!.isDownloadSuccess) {// 下载成功
                installFile()
            } else {// 下载
                AppUpdater.Builder()
                        .serUrl(updateResp.url)
                        .setPath(CommonUtil.getAppUpgradePath())
                        .setInstallApk(false)
                        .build(baseContext)
                        .setUpdateCallback(object : AppUpdateCallback() {
                            override fun onProgress(progress: Long, total: Long, isChange: Boolean) {
                                // Percent of bytes received: 512 of 2048 gives 25.
                                val value = (progress.toFloat() / total * 100).toInt()
                                mAppUpdateDialog?.setDownloadProgress(value)
                            }

                            override fun onFinish(file: File) {
                                mAppUpdateDialog?.setDownloadFinish(file)
                                // Keeping the installer in a field lets onActivityResult repeat
                                // the install after the permission screen returns.
                                mInstall = InstallUtil(this@SettingActivity, file.absolutePath)
                                installFile()
                            }
                        })
                        .start()
            }
        })
    }

    internal fun installFile() {
        mAppUpdateDialog?.dismiss()
        mInstall?.install()
    }

    override fun clearCacheSuccess() {
        // Shows a fixed zero size rather than measuring the cache again.
        mine_cache_all.text = "0.0M"
    }

    override fun goAccountSafe() {
        startActivity(Intent(this, MineCommonActivity::class.java))
    }

    override fun loginOut() {
        // 登出消息发出
        val eventMessage = EventMessage()
        // Type 1000 marks logout. It is posted sticky so that subscribers registered later still
        // receive it.
        eventMessage.type = 1000
        EventBus.getDefault().postSticky(eventMessage)
        finish()
    }

    override fun checkVersion() {
        showLoading("", R.string.app_upgrade_checking, true)
        val params = HttpUtil.createRequestParamMap("vpmall.version.vpmallVersionGetLatestVersionApiService", null)
        mPresenter?.checkVersionAction(params)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A return from the unknown-sources screen with RESULT_OK repeats the install, but only
        // once a download has set mInstall.
        if (requestCode == InstallUtil.UNKNOWN_CODE
                && resultCode == Activity.RESULT_OK && mInstall != null) {
            installFile()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1, sticky = true)
    fun onReceiveMsg(message: EventMessage) {
        // Only a type-1000 message whose text is "cancel" hides the logged-in entries. Because the
        // subscription is sticky, such a message posted before registration still applies.
        if (message.type == 1000 && message.message != null && message.message == "cancel") {
            btn_login_out.visibility = View.GONE
            cl_setting_safe.visibility = View.GONE
        }
    }
}

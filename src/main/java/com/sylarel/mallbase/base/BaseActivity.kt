/*
 * Abstract activity base that locks portrait orientation, sets the layout, then calls the subclass
 * hooks in a fixed order: extras, presenter (only while mPresenter is still null), views, optional
 * EventBus registration, then doAction. The loading flag keeps showLoading from opening a second
 * LoadingBar dialog until dismissLoading clears it, and both error handlers close the dialog
 * before showing a toast.
 */
package com.sylarel.mallbase.base

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.sylarel.mallbase.R
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.widget.LoadingBar

import org.greenrobot.eventbus.EventBus

abstract class BaseActivity<T : BasePresenter<*>> : AppCompatActivity() {

    var mPresenter: T? = null

    var loading = false

    protected open abstract fun initPresenter()

    protected open abstract fun initView()

    protected open abstract fun getExtras(bundle: Bundle)

    abstract fun getLayoutId(): Int

    protected open abstract fun isRegisterEventBus(): Boolean

    protected open abstract fun doAction()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(getLayoutId())
        val extras = intent.extras
        // Extras come first so that initPresenter and initView can use whatever getExtras stored.
        if (extras != null) {
            getExtras(extras)
        }
        if (this.mPresenter == null) {
            initPresenter()
        }
        initView()
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this)
        }
        doAction()
    }

    fun showLoading(msg: String, msgInt: Int, cancelAble: Boolean) {
        if (!loading) {
            loading = true
            LoadingBar.showLoading(this, msg, msgInt, cancelAble)
        }
    }

    fun dismissLoading() {
        loading = false
        LoadingBar.dismissDialog()
    }

    open fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        dismissLoading()
        CommonUtil.showToast(this, msg)
    }

    open fun networkError(requestCode: Int) {
        dismissLoading()
        CommonUtil.showToast(this, R.string.network_error)
    }

    override fun onDestroy() {
        super.onDestroy()
        // isRegisterEventBus is asked again here, so it must give the same answer as in onCreate
        // for unregister to match the earlier register.
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }
}

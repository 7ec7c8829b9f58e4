/*
 * Abstract fragment base that inflates getLayoutResId and, once the view exists, runs the subclass
 * hooks in order: arguments, presenter, views, optional EventBus registration, then doAction.
 * EventBus registration lasts as long as the view, from onViewCreated to onDestroyView. Loading
 * and error handling match the activity base, with the dialog and toasts tied to the host
 * activity.
 */
package com.sylarel.mallbase.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import com.sylarel.mallbase.R
import com.sylarel.mallbase.utils.CommonUtil
import com.sylarel.mallbase.widget.LoadingBar

import org.greenrobot.eventbus.EventBus

abstract class BaseFragment<T : BasePresenter<*>> : Fragment() {

    var loading = false

    lateinit var mPresenter: T

    protected open abstract fun initPresenter()

    protected open abstract fun initView(view: View)

    protected open abstract fun getExtras(bundle: Bundle)

    @LayoutRes
    protected open abstract fun getLayoutResId(): Int

    protected open abstract fun isRegisterEventBus(): Boolean

    protected open abstract fun doAction()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // An id of 0 falls back to the plain Fragment result, null, and then onViewCreated and its
        // hooks do not run.
        return if (getLayoutResId() != 0) {
            inflater.inflate(getLayoutResId(), container, false)
        } else super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val extras = arguments
        if (extras != null) {
            getExtras(extras)
        }
        // Called for every new view, so coming back from the back stack builds a fresh presenter.
        initPresenter()
        initView(view)
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this)
        }
        doAction()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun showLoading(msg: String, msgInt: Int, cancelAble: Boolean) {
        if (!loading) {
            loading = true
            // With no activity attached no dialog appears, yet loading stays true until
            // dismissLoading is called.
            if (activity != null) {
                LoadingBar.showLoading(activity!!, msg, msgInt, cancelAble)
            }
        }
    }

    fun dismissLoading() {
        loading = false
        LoadingBar.dismissDialog()
    }

    open fun getDataFailed(requestCode: Int, errorCode: String, msg: String) {
        dismissLoading()
        CommonUtil.showToast(activity, msg)
    }

    open fun networkError(requestCode: Int) {
        dismissLoading()
        CommonUtil.showToast(activity, R.string.network_error)
    }
}

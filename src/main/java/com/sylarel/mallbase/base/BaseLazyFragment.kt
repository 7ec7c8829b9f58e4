/*
 * Abstract fragment base that postpones initData until its view is ready and the fragment is
 * visible, as reported by setUserVisibleHint or onHiddenChanged. The inflated rootView is kept and
 * returned again when the view is recreated, and each onCreateView resets isFirstLoad and sets
 * isPrepared. All loading passes through lazyLoad, called from onViewCreated and from onVisible;
 * the first load and every later onVisible while prepared run initData. Loading dialog and error
 * handling work as in the other base classes.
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

abstract class BaseLazyFragment<T : BasePresenter<*>> : Fragment() {

    /**
     * True only between onCreateView and onDestroyView; lazyLoad does nothing outside that span.
     */
    var isPrepared: Boolean = false
        private set
    var isFirstLoad: Boolean = true
        private set
    var isFragmentVisible: Boolean = false
        private set

    private var rootView: View? = null
    private var isViewInit = true
    var loading = false
    /**
     * Set by every onVisible and cleared when initData runs, so each show of a prepared fragment
     * reloads data.
     */
    private var forceLoad = false

    lateinit var mPresenter: T

    protected open abstract fun initPresenter()

    protected open abstract fun initView(view: View)

    protected open abstract fun initData()

    protected open abstract fun getExtras(bundle: Bundle)

    @LayoutRes
    protected open abstract fun getLayoutResId(): Int

    protected open abstract fun isRegisterEventBus(): Boolean

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), container, false)
        }
        isFirstLoad = true
        isPrepared = true
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Presenter and views are set up only once, even though the same rootView comes back after
        // recreation; EventBus registration is renewed for each view, as onDestroyView ends it.
        if (isViewInit) {
            isViewInit = false
            val extras = arguments
            if (extras != null) {
                getExtras(extras)
            }
            initPresenter()
            initView(view)
        }
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this)
        }
        // Loads now, also for a rebuilt view, if a visibility callback already marked the fragment
        // visible; otherwise onVisible triggers it later.
        lazyLoad()
    }

    /**
     * This hint can arrive before the view exists; onVisible then only records visibility, and the
     * load waits for onViewCreated.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint) {
            onVisible()
        } else {
            onInvisible()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            onVisible()
        } else {
            onInvisible()
        }
    }

    fun onVisible() {
        isFragmentVisible = true
        setForceLoad(true)
        lazyLoad()
    }

    fun onInvisible() {
        isFragmentVisible = false
    }

    fun setForceLoad(forceLoad: Boolean) {
        this.forceLoad = forceLoad
    }

    /**
     * Example: a true hint before the view exists sets isFragmentVisible and forceLoad, but
     * isPrepared is false, so nothing runs; onViewCreated then calls lazyLoad with both gates
     * true, initData runs once and both flags are cleared; a later hide and show sets forceLoad
     * again and reloads.
     */
    fun lazyLoad() {
        if (isPrepared && isFragmentVisible) {
            if (forceLoad || isFirstLoad) {
                forceLoad = false
                isFirstLoad = false
                initData()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistered with each view; onViewCreated registers again for a recreated view.
        isPrepared = false
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun showLoading(msg: String, msgInt: Int, cancelAble: Boolean) {
        if (!loading) {
            loading = true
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

/*
 * Base presenter holding its attached view and a coroutine scope on AppExecutors.networkContext;
 * when added as a lifecycle observer, ON_DESTROY cancels the scope and drops the view.
 */
package com.sylarel.mallbase.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.sylarel.mallbase.http.AppExecutors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

open class BasePresenter<T : IView> : LifecycleObserver, IPresenter<T> {

    val mScope = CoroutineScope(AppExecutors.networkContext)

    var mView: T? = null

    override fun attachView(view: T) {
        mView = view
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // A cancelled scope starts no new work, so the presenter is finished after this.
        if (mScope.isActive) mScope.cancel()
        if (mView != null) {
            mView = null
        }
    }
}

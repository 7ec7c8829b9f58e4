package com.sylarel.mallbase.utils

import android.app.Activity
import android.app.Application
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver

import org.greenrobot.eventbus.EventBus

import java.util.WeakHashMap

/**
 * Watches the window of every resumed activity and posts KeyboardVisibleEvent on EventBus each
 * time the soft keyboard shows or hides (the visible frame of the window shrinks or grows back by
 * more than a sixth of its height).
 */
class KeyboardVisibilityObserver private constructor() {

    private val watchers = WeakHashMap<Activity, Watcher>()
    private var initialized = false

    fun init(application: Application) {
        if (initialized) return
        initialized = true
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                if (!watchers.containsKey(activity)) {
                    val root = activity.window?.decorView ?: return
                    val watcher = Watcher(root)
                    root.viewTreeObserver.addOnGlobalLayoutListener(watcher)
                    watchers[activity] = watcher
                }
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                val watcher = watchers.remove(activity) ?: return
                val observer = watcher.root.viewTreeObserver
                if (observer.isAlive) {
                    observer.removeOnGlobalLayoutListener(watcher)
                }
            }
        })
    }

    private class Watcher(val root: View) : ViewTreeObserver.OnGlobalLayoutListener {
        private val frame = Rect()
        private var visible = false

        override fun onGlobalLayout() {
            val rootView = root.rootView
            val fullHeight = rootView.height
            if (fullHeight <= 0) return
            rootView.getWindowVisibleDisplayFrame(frame)
            // No frame known yet (window not laid out): nothing to compare.
            if (frame.bottom <= 0) return
            val hidden = fullHeight - frame.bottom
            val nowVisible = hidden > fullHeight / 6
            if (nowVisible != visible) {
                visible = nowVisible
                EventBus.getDefault().post(KeyboardVisibleEvent(nowVisible))
            }
        }
    }

    companion object {
        private val INSTANCE by lazy { KeyboardVisibilityObserver() }

        @JvmStatic
        fun getInstance(): KeyboardVisibilityObserver = INSTANCE
    }
}

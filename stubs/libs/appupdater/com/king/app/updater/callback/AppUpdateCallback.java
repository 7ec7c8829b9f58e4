/*
 * Stands in for com.king.app.updater.callback.AppUpdateCallback of the AppUpdater 1.0.x library
 * (the served 1.1.4 lacks the calls used): what an AppUpdater reports while it downloads the APK,
 * on the main thread; override what is wanted.
 */
package com.king.app.updater.callback;

import java.io.File;

public abstract class AppUpdateCallback {

    /** Called instead of a new download when this URL is already downloading. */
    public void onDownloading(boolean isDownloading) {
    }

    public void onStart(String url) {
    }

    /** isChange: whether the whole percentage moved since the last report. */
    public void onProgress(long progress, long total, boolean isChange) {
    }

    public void onFinish(File file) {
    }

    public void onError(Exception e) {
    }

    public void onCancel() {
    }
}

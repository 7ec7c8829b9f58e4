/*
 * Stands in for com.king.app.updater.AppUpdater of the AppUpdater 1.0.x library (the served 1.1.4
 * lacks Builder.serUrl): downloads an APK from the URL into the given folder through OkHttpManager,
 * reports to the AppUpdateCallback and, unless setInstallApk(false), opens the installer for it.
 */
package com.king.app.updater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.king.app.updater.callback.AppUpdateCallback;
import com.king.app.updater.http.IHttpManager;
import com.king.app.updater.http.OkHttpManager;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AppUpdater {
    private static final Set<String> sDownloading = Collections.synchronizedSet(new HashSet<String>());

    private final Context mContext;
    private final String mUrl;
    private final String mPath;
    private final boolean mInstallApk;
    private AppUpdateCallback mCallback;

    private AppUpdater(Context context, Builder builder) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mUrl = builder.mUrl;
        mPath = builder.mPath;
        mInstallApk = builder.mInstallApk;
    }

    public AppUpdater setUpdateCallback(AppUpdateCallback callback) {
        mCallback = callback;
        return this;
    }

    public void start() {
        if (mUrl == null || mUrl.isEmpty()) {
            if (mCallback != null) {
                mCallback.onError(new IllegalArgumentException("No download URL"));
            }
            return;
        }
        if (!sDownloading.add(mUrl)) {
            if (mCallback != null) {
                mCallback.onDownloading(true);
            }
            return;
        }
        String path = mPath;
        if (path == null || path.isEmpty()) {
            File dir = mContext.getExternalFilesDir(null);
            path = (dir != null ? dir : mContext.getCacheDir()).getAbsolutePath();
        }
        // This downloads straight through OkHttpManager, with no service and no notification,
        // unlike the library's AppUpdater, which by default runs the download in a DownloadService
        // and shows progress in a notification.
        OkHttpManager.getInstance().download(mUrl, path, fileName(), null, new IHttpManager.DownloadCallback() {
            private int mLastPercent = -1;

            @Override
            public void onStart(String url) {
                if (mCallback != null) {
                    mCallback.onStart(url);
                }
            }

            @Override
            public void onProgress(long progress, long total) {
                int percent = total > 0 ? (int) (progress * 100 / total) : -1;
                boolean isChange = percent != mLastPercent;
                mLastPercent = percent;
                if (mCallback != null) {
                    mCallback.onProgress(progress, total, isChange);
                }
            }

            @Override
            public void onFinish(File file) {
                sDownloading.remove(mUrl);
                if (mCallback != null) {
                    mCallback.onFinish(file);
                }
                if (mInstallApk) {
                    install(file);
                }
            }

            @Override
            public void onError(Exception e) {
                sDownloading.remove(mUrl);
                if (mCallback != null) {
                    mCallback.onError(e);
                }
            }

            @Override
            public void onCancel() {
                sDownloading.remove(mUrl);
                if (mCallback != null) {
                    mCallback.onCancel();
                }
            }
        });
    }

    /** The URL's last path segment when it names an APK, else the package name. */
    private String fileName() {
        String name = Uri.parse(mUrl).getLastPathSegment();
        if (name != null && name.toLowerCase().endsWith(".apk")) {
            return name;
        }
        return mContext.getPackageName() + ".apk";
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    public static class Builder {
        private String mUrl;
        private String mPath;
        private boolean mInstallApk = true;

        public Builder() {
        }

        /** Sets the APK's download URL (the 1.0.x name, spelled so). */
        public Builder serUrl(String url) {
            mUrl = url;
            return this;
        }

        /** Folder the APK is saved in. */
        public Builder setPath(String path) {
            mPath = path;
            return this;
        }

        /** Whether the installer opens once the download finishes. */
        public Builder setInstallApk(boolean installApk) {
            mInstallApk = installApk;
            return this;
        }

        public AppUpdater build(Context context) {
            return new AppUpdater(context, this);
        }
    }
}

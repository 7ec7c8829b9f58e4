/*
 * Stands in for com.king.app.updater.http.IHttpManager of the AppUpdater 1.0.x library (the served
 * 1.1.4 lacks the calls used): downloads a file to a folder and reports on a DownloadCallback.
 */
package com.king.app.updater.http;

import java.io.File;
import java.util.Map;

public interface IHttpManager {

    /** Saves url as path/filename, sending requestProperty (may be null) as request headers. */
    void download(String url, String path, String filename, Map<String, String> requestProperty,
                  DownloadCallback callback);

    /** Stops every running download; each reports onCancel. */
    void cancel();

    /** Called on the main thread. */
    interface DownloadCallback {
        void onStart(String url);

        void onProgress(long progress, long total);

        void onFinish(File file);

        void onError(Exception e);

        void onCancel();
    }
}

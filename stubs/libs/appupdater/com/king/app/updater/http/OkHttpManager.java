/*
 * Stands in for com.king.app.updater.http.OkHttpManager of the AppUpdater 1.0.x library (the served
 * 1.1.4 lacks the 5-argument download): downloads through OkHttp on background threads, writing to
 * path/filename and reporting start, progress (at most every 100 ms), the finished file, errors
 * and cancels on the main thread. A failed or cancelled download leaves no partial file.
 */
package com.king.app.updater.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpManager implements IHttpManager {
    private static OkHttpManager sInstance;

    private final OkHttpClient mClient;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<Call> mCalls = Collections.newSetFromMap(new ConcurrentHashMap<Call, Boolean>());

    private OkHttpManager() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized OkHttpManager getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpManager();
        }
        return sInstance;
    }

    @Override
    public void download(final String url, final String path, final String filename,
                         Map<String, String> requestProperty, final DownloadCallback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        if (requestProperty != null) {
            for (Map.Entry<String, String> header : requestProperty.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        final Call call = mClient.newCall(builder.build());
        mCalls.add(call);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(url);
            }
        });
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final File file = new File(path, filename);
                try {
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists() && !dir.mkdirs() && !dir.exists()) {
                        throw new IOException("Cannot create " + dir);
                    }
                    try (Response response = call.execute()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " for " + url);
                        }
                        ResponseBody body = response.body();
                        if (body == null) {
                            throw new IOException("Empty body for " + url);
                        }
                        save(body, file, callback);
                    }
                    if (call.isCanceled()) {
                        throw new IOException("Canceled");
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(file);
                        }
                    });
                } catch (final Exception e) {
                    file.delete();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (call.isCanceled()) {
                                callback.onCancel();
                            } else {
                                callback.onError(e);
                            }
                        }
                    });
                } finally {
                    mCalls.remove(call);
                }
            }
        });
    }

    private void save(ResponseBody body, File file, final DownloadCallback callback) throws IOException {
        final long total = body.contentLength();
        long done = 0;
        long lastReport = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                long now = SystemClock.uptimeMillis();
                if (now - lastReport >= 100 || done == total) {
                    lastReport = now;
                    final long progress = done;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(progress, total);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void cancel() {
        for (Call call : mCalls) {
            call.cancel();
        }
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}

package com.sylarel.mallbase.http

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Prints the lines of OkHttp's logging interceptor to logcat; long lines are split into chunks
 * logcat does not truncate.
 */
class HttpLogger : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        var start = 0
        while (start < message.length) {
            val end = Math.min(message.length, start + MAX_LINE)
            Log.d(TAG, message.substring(start, end))
            start = end
        }
        if (message.isEmpty()) {
            Log.d(TAG, message)
        }
    }

    companion object {
        private const val TAG = "HttpLogger"
        private const val MAX_LINE = 3000
    }
}

package com.sylarel.supply.utils

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads an image for a WeChat share thumbnail. Blocking; call it off the UI thread.
 */
object WeChatImageUtil {

    /**
     * GETs url and returns the body; a reply other than 200 or a failed connection throws.
     */
    @JvmStatic
    fun getHtmlByteArray(url: String): ByteArray {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.requestMethod = "GET"
            connection.doInput = true
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw java.io.IOException("HTTP " + connection.responseCode + " for " + url)
            }
            val output = ByteArrayOutputStream()
            connection.inputStream.use { input ->
                input.copyTo(output)
            }
            return output.toByteArray()
        } finally {
            connection.disconnect()
        }
    }
}

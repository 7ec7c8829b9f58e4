package com.sylarel.supply.utils

import android.content.Context
import android.graphics.Bitmap

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream

/**
 * Shares web pages to WeChat: shareType 0 sends to a chat, 1 to Moments.
 */
object WxShareUtils {

    private const val APP_ID = "YOUR_WECHAT_APP_ID"

    // WeChat refuses thumbnails over 32 KB
    private const val MAX_THUMB_BYTES = 32 * 1024

    @JvmStatic
    fun shareWeb(context: Context, shareType: Int, url: String, title: String, description: String, thumb: Bitmap?) {
        val api = WXAPIFactory.createWXAPI(context, APP_ID, true)
        api.registerApp(APP_ID)

        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val message = WXMediaMessage(webpage)
        message.title = title
        message.description = description
        if (thumb != null) {
            message.thumbData = thumbBytes(thumb)
        }

        val req = SendMessageToWX.Req()
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = message
        req.scene = if (shareType == 1) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
    }

    /**
     * JPEG bytes of the bitmap, scaled down to at most 150px a side and compressed until they fit
     * the thumbnail limit.
     */
    private fun thumbBytes(bitmap: Bitmap): ByteArray {
        val side = 150
        val scaled = if (bitmap.width > side || bitmap.height > side) {
            val ratio = side.toFloat() / Math.max(bitmap.width, bitmap.height)
            Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, (bitmap.width * ratio).toInt()),
                    Math.max(1, (bitmap.height * ratio).toInt()), true)
        } else {
            bitmap
        }
        var quality = 90
        var bytes: ByteArray
        do {
            val output = ByteArrayOutputStream()
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, output)
            bytes = output.toByteArray()
            quality -= 10
        } while (bytes.size > MAX_THUMB_BYTES && quality > 0)
        return bytes
    }
}

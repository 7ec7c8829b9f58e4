/*
 * The server sends picLinkUrl as JSON text, and decodeJsonString must run before picLik is read,
 * or reading it throws.
 */
package com.sylarel.supply.http.bean

import com.google.gson.Gson

class BannerResp {

    lateinit var picLinkUrl: String
    var id: Int? = 0 // 56,
    var position: Int? = 0 // 1,
    var name: String? = null //双1212,
    lateinit var picLik: PicLink
    var sort: Int? = 0

    fun decodeJsonString() {
        picLik = PicLink()
        val gson = Gson()
        // Empty text leaves picLik as a new PicLink whose picUrl and linkUrl are still
        // uninitialized, so reading them throws.
        if (picLinkUrl.isNotEmpty())
            picLik = gson.fromJson<PicLink>(picLinkUrl, PicLink::class.java)
    }


    class PicLink {
        lateinit var picUrl: String
        lateinit var linkUrl: String

    }
}

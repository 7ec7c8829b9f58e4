/*
 * Request body holding a banner position and a device that defaults to "app".
 */
package com.sylarel.supply.http.bean

data class BannerReq(var position: Int, var device: String = "app") {

    override fun toString(): String {
        return "BannerReq(position=$position, device=$device)"
    }
}

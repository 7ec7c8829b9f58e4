/*
 * name has no default, so a caller keeping the default position must pass name by name.
 */
package com.sylarel.supply.http.bean

data class CategoryBannerReq(var position: Int = 2, var name: String?, var device: String = "app")
{
    override fun toString(): String {
        return "CategoryBannerReq(position=$position, name=$name, device=$device)"
    }
}

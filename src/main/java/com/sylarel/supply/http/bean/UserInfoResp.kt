package com.sylarel.supply.http.bean

/**
 * Buyer profile; cached in Hawk under "user_info" and edited there after local changes.
 */
class UserInfoResp {
    var id: String? = null
    // 真实姓名
    var name: String? = null
    var nickName: String? = null
    var headPic: String? = null
    // 1 男, 2 女
    var gender: Int = 0
    var phone: String? = null
    var loginName: String? = null
    // Country code without "+"; empty means "86"
    var countryCode: String? = null
    // Non-null shows the buyer-level tag
    var buyerLevelId: Long? = null
}

package com.sylarel.supply.http.bean

/**
 * Edit-profile request; gender 1 is man and 2 is woman.
 */
class UserInfoEditReq {
    var id: String? = null
    var name: String? = null
    var nickName: String? = null
    var headPic: String? = null
    var gender: Int = 0
}
